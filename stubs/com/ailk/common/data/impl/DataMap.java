/*
 * 替身(stand-in)：框架 com.ailk.common.data.impl.DataMap 的替代。
 */
package com.ailk.common.data.impl;

import com.ailk.common.data.IData;

import java.util.HashMap;

public class DataMap extends HashMap<String, Object> implements IData {

	public String getString(String name) {
		Object value = get(name);
		return value == null ? null : value.toString();
	}

	public int getInt(String name) {
		return Integer.parseInt(getString(name));
	}
}
