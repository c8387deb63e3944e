/*
 * 替身(stand-in)：框架 com.ai.ipu.common.xml.Dom4jHelper 的替代，用 dom4j 解析。
 * getAll() 以根元素名为键，值为每个子元素一个 Map 的 List；子元素的属性以 Map 存在 "元素名_attr" 下。
 */
package com.ai.ipu.common.xml;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Dom4jHelper {

	private Element root;

	public Dom4jHelper(InputStream in) throws Exception {
		root = new SAXReader().read(in).getRootElement();
	}

	public Map<String, Object> getAll() {
		List<Map<String, Object>> children = new ArrayList<Map<String, Object>>();
		for (Element element : root.elements()) {
			Map<String, Object> attrs = new HashMap<String, Object>();
			for (Attribute attr : element.attributes()) {
				attrs.put(attr.getName(), attr.getValue());
			}
			Map<String, Object> child = new HashMap<String, Object>();
			child.put(element.getName() + "_attr", attrs);
			children.add(child);
		}
		Map<String, Object> all = new HashMap<String, Object>();
		all.put(root.getName(), children);
		return all;
	}
}
