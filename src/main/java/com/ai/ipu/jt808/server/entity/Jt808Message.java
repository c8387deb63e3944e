/*
 * Holds one JT808 frame, either decoded or waiting to be encoded, as a parsed header, the raw body
 * bytes and a checksum value. The header keeps both the packed words (body properties, package
 * info) and the values split out of them, and setting one does not update the others. The codec
 * tests and Jt808Util.buildCommonResponse fill and reuse these objects only through setters.
 */
package com.ai.ipu.jt808.server.entity;

import com.ai.ipu.jt808.server.util.HexStringUtil;

/**
 * JT808消息：消息头 + 消息体 + 校验码
 */
public class Jt808Message {

	/**
	 * Must be set before toString is called, which reads it without a null check.
	 */
	private MsgHeader msgHeader;

	/**
	 * Body only, without header or checksum; toString prints it as lowercase hex through
	 * HexFormat.
	 */
	private byte[] msgBodyBytes;

	/**
	 * BitUtil.getCheckSum4JT808 returns the XOR as a signed byte widened to int, so a checksum of
	 * 0xbf is -65 in that form.
	 */
	private int checkSum;

	public MsgHeader getMsgHeader() {
		return msgHeader;
	}

	public void setMsgHeader(MsgHeader msgHeader) {
		this.msgHeader = msgHeader;
	}

	public byte[] getMsgBodyBytes() {
		return msgBodyBytes;
	}

	public void setMsgBodyBytes(byte[] msgBodyBytes) {
		this.msgBodyBytes = msgBodyBytes;
	}

	public int getCheckSum() {
		return checkSum;
	}

	public void setCheckSum(int checkSum) {
		this.checkSum = checkSum;
	}

	@Override
	public String toString() {
		// The body is shown as lowercase hex; for example, bytes 0x7e 0x7d give "7e7d".
		return "Jt808Message [msgHeader=" + msgHeader.transPrint() + ", msgBody=" + HexStringUtil.encodeHex(msgBodyBytes)
				+ ", checkSum=" + checkSum + "]";
	}

	/**
	 * 消息头
	 */
	public static class MsgHeader {
		// 消息ID
		private int msgId;
		// 消息ID的16进制字符串，如 0x0102
		private String msgIdStr;
		// 消息体属性
		private int msgBodyPropsField;
		// 消息体长度
		private int msgBodyLength;
		// 加密类型
		private int encryptionType;
		// 是否有子包
		private boolean hasSubPackage;
		// 保留位
		private String reservedBit;
		// 终端手机号
		private String terminalPhone;
		// 消息流水号
		private int flowId;
		// 消息包封装项
		private int packageInfoField;
		// 消息包总数
		private int totalSubPackage;
		// 包序号
		private int subPackageSeq;

		public int getMsgId() {
			return msgId;
		}

		public void setMsgId(int msgId) {
			this.msgId = msgId;
		}

		public String getMsgIdStr() {
			return msgIdStr;
		}

		public void setMsgIdStr(String msgIdStr) {
			this.msgIdStr = msgIdStr;
		}

		/**
		 * Packed word as laid out by Jt808Util.generateMsgBodyProps; storing it does not change
		 * msgBodyLength, encryptionType or hasSubPackage.
		 */
		public void setMsgBodyPropsField(int msgBodyPropsField) {
			this.msgBodyPropsField = msgBodyPropsField;
		}

		public int getMsgBodyLength() {
			return msgBodyLength;
		}

		/**
		 * Length as declared in the properties word, whose low 10 bits hold it, so at most 1023;
		 * the actual body array may differ.
		 */
		public void setMsgBodyLength(int msgBodyLength) {
			this.msgBodyLength = msgBodyLength;
		}

		/**
		 * This setter and the other setters without a getter (reserved bits, package info, total
		 * and sequence) feed only transPrint within this class.
		 */
		public void setEncryptionType(int encryptionType) {
			this.encryptionType = encryptionType;
		}

		public boolean isHasSubPackage() {
			return hasSubPackage;
		}

		public void setHasSubPackage(boolean hasSubPackage) {
			this.hasSubPackage = hasSubPackage;
		}

		public void setReservedBit(String reservedBit) {
			this.reservedBit = reservedBit;
		}

		public String getTerminalPhone() {
			return terminalPhone;
		}

		public void setTerminalPhone(String terminalPhone) {
			this.terminalPhone = terminalPhone;
		}

		public int getFlowId() {
			return flowId;
		}

		/**
		 * Written as two bytes by Jt808Util.generateMsgHeader, so only the low 16 bits survive
		 * encoding.
		 */
		public void setFlowId(int flowId) {
			this.flowId = flowId;
		}

		public void setPackageInfoField(int packageInfoField) {
			this.packageInfoField = packageInfoField;
		}

		public void setTotalSubPackage(int totalSubPackage) {
			this.totalSubPackage = totalSubPackage;
		}

		public void setSubPackageSeq(int subPackageSeq) {
			this.subPackageSeq = subPackageSeq;
		}

		/**
		 * 消息头各字段的可读文本
		 */
		public String transPrint() {
			// Prints msgIdStr, not msgId, so a header built with setMsgId alone shows msgId=null;
			// after buildCommonResponse it still shows the request's ID string.
			return "MsgHeader [msgId=" + msgIdStr + ", msgBodyPropsField=" + msgBodyPropsField + ", msgBodyLength="
					+ msgBodyLength + ", encryptionType=" + encryptionType + ", hasSubPackage=" + hasSubPackage
					+ ", reservedBit=" + reservedBit + ", terminalPhone=" + terminalPhone + ", flowId=" + flowId
					+ ", packageInfoField=" + packageInfoField + ", totalSubPackage=" + totalSubPackage
					+ ", subPackageSeq=" + subPackageSeq + "]";
		}
	}
}
