/*
 * Handles an HTTP request that pushes a hex-encoded body to a connected terminal as a JT808
 * message with id 0x8900, then reports through the returned map whether the write succeeded.
 */
package com.ai.ipu.jt808.server.pushaction;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.jt808.server.entity.Jt808EntityManager;
import com.ai.ipu.jt808.server.entity.Jt808Message;
import com.ai.ipu.jt808.server.util.HexStringUtil;
import com.ai.ipu.jt808.server.util.Jt808Util;
import com.ai.ipu.jt808.server.util.PushActionUtil;
import com.ai.ipu.server.connect.action.IHttpAction;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import io.netty.channel.Channel;

/**
 * JT808数据下行透传
 */
public class JT808downPassthrough implements IHttpAction {

    private final ILogger logger = IpuLoggerFactory.createLogger(JT808downPassthrough.class);

    @Override
    public IData doAction(IData paramIData) {
        Jt808Message jt808Message = new Jt808Message();
        Jt808Message.MsgHeader header = new Jt808Message.MsgHeader();
        header.setMsgId(0x8900);
        jt808Message.setMsgBodyBytes(HexStringUtil.decodeHextoByte(paramIData.getString("msgBody")));
        header.setTerminalPhone(paramIData.getString("terminalPhone"));
        header.setFlowId(Jt808Util.getFlowId());
        jt808Message.setMsgHeader(header);
        IData result = new DataMap();
        String terminalId = paramIData.getString("terminalId");
        // The channel is looked up by terminalId, while the header uses terminalPhone, so both
        // parameters must name the same terminal; if no channel is found, the result code is -1.
        Channel channel = Jt808EntityManager.takeChannel(terminalId);
        PushActionUtil pushActionUtil = new PushActionUtil();
        // Blocks until the write completes, then sets X_RESULTCODE to 0 on success or -2 on
        // failure or interruption.
        pushActionUtil.resultCondition(channel,jt808Message,result,logger,paramIData);
        return result;
    }
}
