/*
 * 替身(stand-in)：框架 com.ai.ipu.server.connect.action.IHttpAction 的替代。
 */
package com.ai.ipu.server.connect.action;

import com.ailk.common.data.IData;

public interface IHttpAction {

	IData doAction(IData paramIData);
}
