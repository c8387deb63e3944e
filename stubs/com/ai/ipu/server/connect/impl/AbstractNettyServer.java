/*
 * 替身(stand-in)：框架 com.ai.ipu.server.connect.impl.AbstractNettyServer 的替代。
 */
package com.ai.ipu.server.connect.impl;

public abstract class AbstractNettyServer {

	protected int port;

	public void setPort(int port) {
		this.port = port;
	}

	public abstract void start() throws Exception;
}
