/*
 * 替身(stand-in)：框架 com.ai.ipu.server.connect.auth.AuthManager 的替代，保存启动时注册的鉴权器。
 */
package com.ai.ipu.server.connect.auth;

public class AuthManager {

	private static IAuthenticator authenticator;

	public static void setAuthenticator(IAuthenticator authenticator) {
		AuthManager.authenticator = authenticator;
	}

	public static IAuthenticator getAuthenticator() {
		return authenticator;
	}
}
