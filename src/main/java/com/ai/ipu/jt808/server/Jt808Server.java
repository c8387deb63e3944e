/*
 * Starts a Netty TCP server for JT808 terminals and blocks the calling thread until the server
 * channel closes. The TLS mode is held in `ssl`. Mode 1 builds a server-only TLS context, mode 2
 * also loads trust managers so clients can be checked, and any other value leaves the context
 * null, so no TLS is used. The boss and worker groups created in `start` are the state that
 * `shutdown` releases, and a JVM shutdown hook calls it on exit.
 */
package com.ai.ipu.jt808.server;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.server.connect.config.NettyServerConfig;
import com.ai.ipu.server.connect.impl.AbstractNettyServer;
import com.ai.ipu.server.connect.util.TlsUtil;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import javax.net.ssl.SSLContext;

public class Jt808Server extends AbstractNettyServer {

	static final ILogger log = IpuLoggerFactory.createLogger(Jt808Server.class);
	
	private EventLoopGroup bossGroup;

	private EventLoopGroup workerGroup;

	/**
	 * TLS mode. With 0 the context passed to the initializer stays null. Mode 1 uses key managers
	 * only, and mode 2 adds trust managers. The initializer also uses mode 2 to require client
	 * certificates.
	 */
	private int ssl = 0;
	
	public void start() throws Exception {
		// Create SSLContext object
		SSLContext sslCtx = null;
		if (ssl == 1) {
			sslCtx = SSLContext.getInstance("TLS");
			// Initialize KeyManagerFactory when creating SSLContext object
			sslCtx.init(TlsUtil.getKeyManager().getKeyManagers(), null, null);
		} else if (ssl == 2) {
			sslCtx = SSLContext.getInstance("TLS");
			// Initialize KeyManagerFactory and TrustManagerFactory when creating SSLContext object(enable client authentication)
			sslCtx.init(TlsUtil.getKeyManager().getKeyManagers(), TlsUtil.getTrustManager().getTrustManagers(), null);
		}
		
		bossGroup = new NioEventLoopGroup(); 
		workerGroup = new NioEventLoopGroup();
		ServerBootstrap bootstrap = new ServerBootstrap();
		bootstrap.group(bossGroup, workerGroup)
		         .channel(NioServerSocketChannel.class)
		         .childHandler(new Jt808ServerInitializer(sslCtx, ssl))
		         .option(ChannelOption.SO_BACKLOG, NettyServerConfig.getSoBacklog())
			     .option(ChannelOption.SO_REUSEADDR, NettyServerConfig.getSoReuseaddr())
		         .childOption(ChannelOption.SO_KEEPALIVE, NettyServerConfig.getSoKeepalive());
	    //关闭还可以确保缓冲被平缓关闭，避免数据丢失
	    Runtime.getRuntime().addShutdownHook(new Thread() {
	        @Override
	        public void run() {
	            destory();
	        }
	    });
	    
	    // `bind(port).sync()` waits until the port is bound, or throws if binding fails.
	    // `closeFuture().sync()` then parks this thread for the server's lifetime, so `start` does
	    // not return while the server is serving.
	    ChannelFuture future = bootstrap.bind(port).sync();
	    future.channel().closeFuture().sync();
	}
	
	/**
	 * 关闭server
	 */
	public void shutdown() {
		// The null checks let `shutdown` run from the hook even when `start` failed before the
		// groups were created.
		if (bossGroup != null) {
            bossGroup.shutdownGracefully();
        }
        if (workerGroup != null) {
            workerGroup.shutdownGracefully();
        }
	}
	
	/**
	 * Exceptions are caught and only their message is logged, so a failure inside the shutdown
	 * hook does not propagate out of the hook thread while the JVM exits.
	 */
	protected void destory() {
        try {
        	shutdown();
        } catch (Exception e) {
        	log.error("destory错误：" + e.getMessage());
        }
    }

}
