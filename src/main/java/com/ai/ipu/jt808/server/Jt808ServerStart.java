/*
 * Registers the JT808 authenticator, then starts an HTTP server on system property http.port
 * (default 8080) that routes /JT808downPassthrough to the down-passthrough action, then starts the
 * JT808 server on jt808.port (default 8808).
 */
package com.ai.ipu.jt808.server;

import com.ai.ipu.jt808.server.auth.Jt808Authenticator;
import com.ai.ipu.jt808.server.pushaction.JT808downPassthrough;
import com.ai.ipu.server.connect.action.HttpActionServer;
import com.ai.ipu.server.connect.auth.AuthManager;

/**
 * 启动：注册鉴权器，启动下行推送的 HTTP 服务，再启动 JT808 服务(阻塞至关闭)
 */
public class Jt808ServerStart {

	public static void main(String[] args) throws Exception {
		// Set first, so the authenticator is in place before either server accepts a connection.
		AuthManager.setAuthenticator(new Jt808Authenticator());

		HttpActionServer httpServer = new HttpActionServer(Integer.getInteger("http.port", 8080));
		httpServer.addAction("/JT808downPassthrough", new JT808downPassthrough());
		httpServer.start();

		Jt808Server server = new Jt808Server();
		server.setPort(Integer.getInteger("jt808.port", 8808));
		server.start();
	}
}
