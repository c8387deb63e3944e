/*
 * 替身(stand-in)：框架 HTTP action 服务的替代，用 JDK 的 com.sun.net.httpserver。
 * 把路径映射到已注册的 IHttpAction：查询参数放入 DataMap，调用 doAction，返回结果的文本。
 */
package com.ai.ipu.server.connect.action;

import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class HttpActionServer {

	private HttpServer server;

	public HttpActionServer(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress(port), 0);
	}

	public void addAction(String path, IHttpAction action) {
		server.createContext(path, exchange -> {
			IData param = new DataMap();
			String query = exchange.getRequestURI().getRawQuery();
			if (query != null) {
				for (String pair : query.split("&")) {
					String[] kv = pair.split("=", 2);
					param.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
							kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
				}
			}
			byte[] body = action.doAction(param).toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
	}

	public void start() {
		server.start();
	}
}
