/*
 * 替身(stand-in)：框架 com.ai.ipu.server.config.AbstractConfig 的替代。
 * 配置只加载一次；未配置的键返回 null。
 */
package com.ai.ipu.server.config;

import java.util.Map;

public abstract class AbstractConfig {

	private Map<String, ?> configs;

	protected abstract Map<String, ?> loadConfig() throws Exception;

	public String getAttrValue(String key, String attr) throws Exception {
		synchronized (this) {
			if (configs == null) {
				configs = loadConfig();
			}
		}
		Map<?, ?> attrs = (Map<?, ?>) configs.get(key);
		return attrs == null ? null : (String) attrs.get(attr);
	}
}
