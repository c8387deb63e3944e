/*
 * 替身(stand-in)：框架 com.ai.ipu.server.connect.util.TlsUtil 的替代。
 * 密钥库由系统属性 tls.keystore / tls.truststore(JKS 文件) 与 tls.password 指定。
 */
package com.ai.ipu.server.connect.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;

public class TlsUtil {

	public static KeyManagerFactory getKeyManager() throws Exception {
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(loadKeyStore("tls.keystore"), password());
		return kmf;
	}

	public static TrustManagerFactory getTrustManager() throws Exception {
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(loadKeyStore("tls.truststore"));
		return tmf;
	}

	private static KeyStore loadKeyStore(String property) throws Exception {
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(System.getProperty(property))) {
			ks.load(in, password());
		}
		return ks;
	}

	private static char[] password() {
		return System.getProperty("tls.password", "").toCharArray();
	}
}
