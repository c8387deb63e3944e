/*
 * Loads jt808-action.xml from the classpath into a map from each action's msgid to that action's
 * attribute map, held in one lazily created instance. getClass and getDesc fetch the class and
 * desc attributes for a msgid through the base class's getAttrValue. The handler passes the
 * decoded header's hex ID string, so msgid values must be written in that same form.
 */
package com.ai.ipu.jt808.server.config;

import com.ai.ipu.common.xml.Dom4jHelper;
import com.ai.ipu.server.config.AbstractConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * jt808信令配置类
 */
public class Jt808ActionConfig extends AbstractConfig {

    private static final String ROOT_PATH = "actions";
    
    // 配置文件相关
    private static final String ACTION_CONFIG_FILE = "jt808-action.xml";//配置文件
    private static final String ACTION_PATH = "action";//action标签
    private static final String ATTR_MSGID = "msgid";//action标签属性名，信令号
    private static final String ATTR_CLASS = "class";//action标签属性名，信令号对应处理类
    private static final String ATTR_DESC = "desc";//action标签属性名，信令号的描述

    private static Jt808ActionConfig config;

    private Jt808ActionConfig() throws Exception {
    	
    }

    /**
     * 加载配置文件.
     * 
     * @see com.ai.ipu.server.config.AbstractConfig#loadConfig()
     */
    @SuppressWarnings("unchecked")
	@Override
    protected Map<String, ?> loadConfig() throws Exception {
    	Dom4jHelper dh = new Dom4jHelper(this.getClass().getClassLoader().getResourceAsStream(ACTION_CONFIG_FILE));
        Map<String, Object> originData = dh.getAll();
        // Each child under the actions root is expected to carry its attributes under the key
        // action_attr.
        List<Map<String, Object>> datas = (List<Map<String, Object>>) originData.get(ROOT_PATH);
        Map<String, Object> attrsMap = null;
        Map<String, Object> datasMap = new HashMap<String, Object>();
        for (Map<String, Object> data : datas) {
            attrsMap = (Map<String, Object>) data.get(ACTION_PATH + "_attr");
            // Keys are the msgid strings as written; when two actions share a msgid, the later one
            // replaces the earlier.
            datasMap.put((String) attrsMap.get(ATTR_MSGID), attrsMap);
        }
        return datasMap;
    }
    
    //----------------读取配置文件模块----------------
    
    protected static synchronized Jt808ActionConfig getInstance() throws Exception {
        // Synchronized so that concurrent first calls create only one instance.
        if (config == null) {
            config = new Jt808ActionConfig();
        }
        return config;
    }
    
    /**
     * 获取信令号对应的处理类
     * @param msgid 信令号
     * @return
     * @throws Exception
     */
    public static String getClass(String msgid) throws Exception {
    	return getInstance().getAttrValue(msgid, ATTR_CLASS);
    }
    
    /**
     * 获取信令号描述
     * @param msgid 信令号
     * @return
     * @throws Exception
     */
    public static String getDesc(String msgid) throws Exception {
    	return getInstance().getAttrValue(msgid, ATTR_DESC);
    }
}
