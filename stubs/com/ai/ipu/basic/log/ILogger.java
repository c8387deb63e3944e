/*
 * 替身(stand-in)：框架 com.ai.ipu.basic.log.ILogger 的替代，只含项目调用到的方法。
 */
package com.ai.ipu.basic.log;

public interface ILogger {

	void debug(String msg);

	void info(String msg);

	void warn(String msg);

	void error(String msg);
}
