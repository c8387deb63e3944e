/*
 * 替身(stand-in)：框架 com.ailk.common.data.IData 的替代。
 */
package com.ailk.common.data;

import java.util.Map;

public interface IData extends Map<String, Object> {

	String getString(String name);

	int getInt(String name);
}
