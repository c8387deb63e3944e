/*
 * Closes a connection when an IdleStateEvent in the READER_IDLE state reaches this handler. Every
 * other user event, including writer and all-idle states, goes on down the pipeline.
 */
package com.ai.ipu.jt808.server.handler;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

/**
 * 读空闲超时关闭连接，channelInactive 中再从 Jt808EntityManager 删除终端
 */
public class Jt808ChannelIdleTimeoutHandler extends ChannelInboundHandlerAdapter {

	final static ILogger log = IpuLoggerFactory.createLogger(Jt808ChannelIdleTimeoutHandler.class);

	@Override
	public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
		if (evt instanceof IdleStateEvent && ((IdleStateEvent) evt).state() == IdleState.READER_IDLE) {
			log.info("读空闲超时，关闭连接:" + ctx.channel());
			ctx.close();
		} else {
			// Forwarding keeps events this handler does not act on visible to later handlers.
			super.userEventTriggered(ctx, evt);
		}
	}
}
