/*
 * Takes each decoded Jt808Message, finds its processor class in the action configuration by the
 * header's hex ID string, creates the processor through Jt808ProcesserManager and writes back any
 * reply it returns. Replies are only queued in channelRead and are flushed once per read batch in
 * channelReadComplete. When a channel goes inactive, its client ID is removed from the channel
 * registry, and any caught exception closes the connection.
 */
package com.ai.ipu.jt808.server.handler;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.jt808.server.config.Jt808ActionConfig;
import com.ai.ipu.jt808.server.entity.Jt808EntityManager;
import com.ai.ipu.jt808.server.entity.Jt808Message;
import com.ai.ipu.jt808.server.processer.IJt808Processer;
import com.ai.ipu.jt808.server.processer.Jt808ProcesserManager;
import com.ai.ipu.server.connect.util.NettyAttrUtil;

import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

public class NettyJt808ServerHandler extends ChannelInboundHandlerAdapter{
	
	final static ILogger log = IpuLoggerFactory.createLogger(NettyJt808ServerHandler.class.getName());
	
	private boolean isDebug = true;

	@Override
	public void channelRegistered(ChannelHandlerContext ctx) throws Exception {
		super.channelRegistered(ctx);
	}
	
	@Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception {
		super.channelActive(ctx);
		log.debug("\u8fde\u4e0a\u53ef\u7528\u8fde\u63a5\uff1a[ClientId]:" + NettyAttrUtil.takeClientId(ctx.channel()) + " ,channel:" + ctx.channel());
	}

	@Override
	public void channelRead(ChannelHandlerContext ctx, Object message) throws Exception {
		// Expects the decoder earlier in the pipeline; any other object type throws here and
		// reaches exceptionCaught, which closes the channel.
		Jt808Message msg = (Jt808Message) message;
		
		log.debug("channelRead transPrint:"+msg.getMsgHeader().transPrint());
		
		//获取jt808信令配置类后实例化继承自IJt808Processer的信令处理方法或控制类
		IJt808Processer jt808Processer = null;
		try {
			String className = Jt808ActionConfig.getClass(msg.getMsgHeader().getMsgIdStr());//获取信令号对应处理类的类名
			// Message IDs with no configured class are logged and dropped without a reply.
			if(className == null || "".equals(className)){
				log.info(className + "\u672a\u5728jt808-action.xml\u4e2d\u914d\u7f6e");
				return;
			}
			
			jt808Processer = Jt808ProcesserManager.createJt808Processer(className);
			if (jt808Processer == null) {
				return;
			}
			
		} catch (Exception e) {
			log.info("\u89e3\u6790jt808-action.xml\u5f02\u5e38:"+e.getMessage());
		} 
		
		if(isDebug){
			log.debug("[channelRead][ClientId]:" + NettyAttrUtil.takeClientId(ctx.channel()) + ",channel:" + ctx.channel());
		}
	
		if(jt808Processer!=null){
			// 2. 处理message业务逻辑
			Jt808Message jt808Result = jt808Processer.doProcess(ctx.channel(),msg);
			// 3. 写消息result响应消息
			if (jt808Result == null)
				return;
			// Write without flush; if the write fails, the listener closes the channel.
			ctx.write(jt808Result).addListener(ChannelFutureListener.CLOSE_ON_FAILURE);
		}
	}

	@Override
	public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
		ctx.flush();
	}

	/**
	 * 终端不在线
	 */
	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		super.channelInactive(ctx);
		// The client ID stored on the channel is the registry key removed here.
		String terminalId = NettyAttrUtil.takeClientId(ctx.channel());
		Jt808EntityManager.removeChannel(terminalId);
		
		Jt808EntityManager.print();
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
		log.error("exceptionCaught \u5f02\u5e38\uff1a"+cause.getMessage());
		ctx.close();
	}
}
