/*
 * 替身(stand-in)：框架 com.ai.ipu.basic.log.IpuLoggerFactory 的替代，日志交给 slf4j，
 * 级别由 slf4j-simple 的设置决定。
 */
package com.ai.ipu.basic.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IpuLoggerFactory {

	public static ILogger createLogger(Class<?> clazz) {
		return createLogger(clazz.getName());
	}

	public static ILogger createLogger(String name) {
		final Logger logger = LoggerFactory.getLogger(name);
		return new ILogger() {
			public void debug(String msg) {
				logger.debug(msg);
			}

			public void info(String msg) {
				logger.info(msg);
			}

			public void warn(String msg) {
				logger.warn(msg);
			}

			public void error(String msg) {
				logger.error(msg);
			}
		};
	}
}
