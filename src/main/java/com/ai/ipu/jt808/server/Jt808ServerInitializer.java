/*
 * Builds the handler pipeline for each accepted connection. The order is: optional TLS, read-idle
 * detection followed by its timeout handler, splitting on the `0x7e` flag byte, the JT808 decoder
 * and encoder, logging, and finally the business handler. Inbound bytes pass through these in that
 * order, so data is decrypted before framing and decoded before the handler sees it.
 * `IdleStateHandler` uses only the configured reader timeout, since the writer and all-idle values
 * of 0 turn those checks off.
 */
package com.ai.ipu.jt808.server;

import com.ai.ipu.jt808.server.codec.Jt808Decoder;
import com.ai.ipu.jt808.server.codec.Jt808Encoder;
import com.ai.ipu.jt808.server.constant.Jt808Constant;
import com.ai.ipu.jt808.server.handler.Jt808ChannelIdleTimeoutHandler;
import com.ai.ipu.jt808.server.handler.NettyJt808ServerHandler;
import com.ai.ipu.server.connect.config.NettyServerConfig;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;
import io.netty.handler.ssl.SslHandler;
import io.netty.handler.timeout.IdleStateHandler;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

public class Jt808ServerInitializer extends ChannelInitializer<SocketChannel> {

    /**
     * A null context means plaintext connections.
     */
    private SSLContext sslCtx;
    
    /**
     * The mode value passed in. Only 2 changes behaviour here, by demanding a client certificate.
     */
    private int sslCert;
    
    /**
     * One initializer is shared by every accepted channel, so per-connection objects must be
     * created inside `initChannel`, not here.
     */
    public Jt808ServerInitializer(SSLContext sslCtx, int sslCert) {
        this.sslCtx = sslCtx;
        this.sslCert = sslCert;
    }
    
    @Override
    public void initChannel(SocketChannel ch) throws Exception {
    	// A new decoder and encoder are made for each channel, so any state they keep is not
    	// shared between connections.
    	Jt808Decoder decoder = new Jt808Decoder();
        Jt808Encoder encoder = new Jt808Encoder();
        
        ChannelPipeline pipeline = ch.pipeline();
        
        if (sslCtx != null) {
            // Each connection gets its own `SSLEngine`, because an engine carries the state of one
            // TLS session.
            SSLEngine engine = sslCtx.createSSLEngine();
            engine.setUseClientMode(false);
            
            // In mode 2 the handshake fails unless the client presents a certificate that the
            // trust managers accept. `SslHandler` is added first so that every later handler sees
            // decrypted bytes.
            if (sslCert == 2) {
            	engine.setNeedClientAuth(true);
            }
            // 将SSL的handler绑定到ChannelPipline中
            pipeline.addFirst("ssl", new SslHandler(engine));
        }
		
		// SERVER端 读空闲超时
		pipeline.addLast("idleStateHandler", new IdleStateHandler(NettyServerConfig.getChannelIdleTimeout(), 0, 0));
		// Idle超时Handler
		pipeline.addAfter("idleStateHandler", "idleEventHandler", new Jt808ChannelIdleTimeoutHandler());
		
		// Part Two 粘包拆包
		//消息定界符（这里定义了两种消息定界符）
		ByteBuf singleDelimiter = Unpooled.copiedBuffer(new byte[] {0x7e});
		// Either delimiter ends a frame, and `DelimiterBasedFrameDecoder` strips it by default.
		// The decoder therefore receives only the bytes between flags. Input that reaches the
		// maximum length without a flag raises a `TooLongFrameException`.
		ByteBuf doubleDelimiter = Unpooled.copiedBuffer(new byte[] {0x7e, 0x7e});
		//1024表示单条消息的最大长度，解码器在查找分隔符的时候，达到该长度还没找到的话会抛异常.
		pipeline.addLast(new DelimiterBasedFrameDecoder(Jt808Constant.maxFrameLength, singleDelimiter, doubleDelimiter));

		// Part Three Decoder、Encoder
		// decoder
        pipeline.addLast("decoder", decoder);
        // encoder
        pipeline.addLast("encoder", encoder);

        // Part Four 请求日志
		pipeline.addLast("logging", new LoggingHandler(LogLevel.INFO));

        // Part Five 自定义Handler
        pipeline.addLast("handler", new NettyJt808ServerHandler());
    }
}
