/*
 * Shared protocol values, string keys for message fields and result data, and numeric result codes
 * for the JT808 server.
 */
package com.ai.ipu.jt808.server.constant;

import java.nio.charset.Charset;

/**
 * JT808 常量类
 */
public class Jt808Constant {

	/**
	 * 5 × 60 × 60 × 1000 = 18,000,000 milliseconds, which is five hours.
	 */
	public final static int tcp_client_idle_milliseconds = 5 * 60 * 60 * 1000;

	public final static String encoding = "GBK";
	/**
	 * Resolved once when the class loads; Charset.forName throws if the runtime lacks GBK, which
	 * fails class initialization.
	 */
	public static final Charset charset = Charset.forName(encoding);
	
	// 分隔位
	public final static int pkg_delimiter = 0x7e;
	
	public final static int maxFrameLength = 1024;

	// 以下项目下发固定
	/** 通用应答 */
	public final static int cmd_common_resp = 0x8001;
	/** 终端注册应答 */
	public final static int cmd_terminal_register_resp = 0x8100;

	/** 查询终端参数应答 */
	public final static int cmd_query_terminal_parameters_resp = 0x0104;
	/** 查询位置信息应答 */
	public final static int cmd_query_location_information_resp = 0x0201;
	/** 终端提问应答 */
	public final static int cmd_put_question_resp = 0x0302;
	/**信息点发送取消 */
	public final static int cmd_information_demand_cancel_resp = 0x0303;

	/**车辆控制应答**/
	public final static int cmd_vehicle_control_resp = 0x0500;
	
	/**
	 * Key names for message data; the header keys match the property names the decoder sets, such
	 * as msgId and flowId.
	 */
	public final static String checkSum = "checkSum";
	public final static String msgBody = "msgBody";

	public final static String msgId = "msgId";
	public final static String msgBodyPropsField = "msgBodyPropsField";
	public final static String msgBodyLength = "msgBodyLength";
	public final static String encryptionType = "encryptionType";
	public final static String hasSubPackage = "hasSubPackage";
	public final static String reservedBit = "reservedBit";
	public final static String terminalPhone = "terminalPhone";
	public final static String flowId = "flowId";
	public final static String packageInfoField = "packageInfoField";
	public final static String totalSubPackage = "totalSubPackage";
	public final static String subPackageSeq = "subPackageSeq";

	// final Context 相关 键值
	/** 结果码 :用于返回 0 成功 1失败 2异常 3不支持 4告警 */
	public final static String result_code = "X_RESULTCODE";
	/** 结果信息：用于返回各自的结果信息 */
	public final static String result_info = "X_RESULTINFO";

	public final static String replyFlowId = "replyFlowId";
	public final static String replyId = "replyId";
	public final static String replyCode = "replyCode";

	public final static String provinceId = "provinceId";
	public final static String cityId = "cityId";
	public final static String manufacturerId = "manufacturerId";
	public final static String terminalType = "terminalType";
	public final static String terminalId = "terminalId";
	
	public final static String licensePlateColor = "licensePlateColor";
	public final static String licensePlate = "LicensePlate";
	
	/** 终端应答流水号 */
	public final static String trReplyFlowId = "trReplyFlowId";
	/** 终端鉴权码 */
	public final static String trReplyToken = "trReplyToken";
	/** 终端注册应答 结果 */
	public final static String trReplyCode = "trReplyCode";

	/** 终端鉴权码在 channel 属性中的键名，鉴权码在终端注册时按连接生成 */
	public final static String AUTH_CODE = "authCode";

	/**
	 * Numeric values for the result_code key, in the order its comment lists: 0 for success
	 * through 4 for warning.
	 */
	public static final class ResultCode {
		public static final int SUCCESS = 0;
		public static final int FAIL = 1;
		public static final int ERROR = 2;
		public static final int UNSUPPORT = 3;
		public static final int WARN = 4;
	}

}
