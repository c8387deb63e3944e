/*
 * Reads the fixed-position fields of a location report body into a map, logs the map at debug
 * level and acknowledges with result 0. The map is not used for anything else.
 */
package com.ai.ipu.jt808.server.action;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.jt808.server.entity.Jt808Message;
import com.ai.ipu.jt808.server.processer.IJt808Processer;
import com.ai.ipu.jt808.server.util.BytesUtil;
import com.ai.ipu.jt808.server.util.Jt808Util;

import io.netty.channel.Channel;

import java.util.HashMap;
import java.util.Map;

/**
 * 位置信息汇报
 */
public class LocationInfoUpload implements IJt808Processer{

	private final ILogger log = IpuLoggerFactory.createLogger(LocationInfoUpload.class);
	
	@Override
	public Jt808Message doProcess(Channel channel, Jt808Message message) throws Exception {
		Map locationMap = new HashMap();
		byte[] msgBodyBytes = message.getMsgBodyBytes();
		// Field layout: alarm flags at 0 (4 bytes), status at 4 (4), latitude at 8 (4), longitude
		// at 12 (4), elevation at 16 (2), speed at 18 (2), direction at 20 (2), BCD time at 22
		// (6). Together these are 28 bytes, and any bytes after offset 28 are ignored.
		int warningFlagField = BytesUtil.parseIntFromBytes(msgBodyBytes, 0, 4);
		locationMap.put("warningFlagField", warningFlagField);
		
		int statusField = BytesUtil.parseIntFromBytes(msgBodyBytes, 4, 4);
		locationMap.put("statusField", statusField);
		
		// Coordinates arrive as millionths of a degree. For example, raw 31234567 becomes
		// 31.234567.
		double latitude = BytesUtil.parseIntFromBytes(msgBodyBytes, 8, 4) / 1000000.0;
		locationMap.put("latitude", latitude);
		
		double longitude = BytesUtil.parseIntFromBytes(msgBodyBytes, 12, 4) / 1000000.0;
		locationMap.put("longitude", longitude);
		
		int elevation = BytesUtil.parseIntFromBytes(msgBodyBytes, 16, 2);
		locationMap.put("elevation", elevation);
		
		int speed = BytesUtil.parseIntFromBytes(msgBodyBytes, 18, 2);
		locationMap.put("speed", speed);
		
		int direction = BytesUtil.parseIntFromBytes(msgBodyBytes, 20, 2);
		locationMap.put("direction", direction);
		
		String time = BytesUtil.parseBcdStringFromBytes(msgBodyBytes, 22, 6);
		locationMap.put("time", time);
		
		log.debug("位置上传:"+locationMap.toString());
		
		// The acknowledgement is always success. The parsed values are never checked.
		return Jt808Util.buildCommonResponse(message, 0);
	}
	

}
