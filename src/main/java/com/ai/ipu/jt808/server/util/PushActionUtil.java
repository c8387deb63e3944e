package com.ai.ipu.jt808.server.util;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.jt808.server.entity.Jt808EntityManager;
import com.ai.ipu.jt808.server.entity.Jt808Message;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;

public class PushActionUtil {

    /**
     * 发送消息返回结果
     * @param paramIData 传入参数
     * @param logger 日志记录器
     * @return IData
     */
    public IData resultAction(IData paramIData, ILogger logger){
        // msgId, flowId and msgBodyLength are taken from the caller as given. The length is not
        // derived here from the decoded msgBody.
        Jt808Message jt808Message = new Jt808Message();
        Jt808Message.MsgHeader header = new Jt808Message.MsgHeader();
        header.setMsgBodyLength(paramIData.getInt("msgBodyLength"));
        header.setMsgId(paramIData.getInt("msgId"));
        header.setTerminalPhone(paramIData.getString("terminalPhone"));
        header.setFlowId(paramIData.getInt("flowId"));
        jt808Message.setMsgBodyBytes(HexStringUtil.decodeHextoByte(paramIData.getString("msgBody")));
        jt808Message.setMsgHeader(header);

        IData result = new DataMap();
        String terminalId = paramIData.getString("terminalId");
        Channel channel = Jt808EntityManager.takeChannel(terminalId);
        this.resultCondition(channel,jt808Message,result,logger,paramIData);
        return result;
    }

    /**
     * 发送消息返回结果
     * @param channel 通道
     * @param jt808Message 信息
     * @param result 返回结果
     * @param logger 日志记录器
     * @param paramIData 参数
     */
    public void resultCondition(Channel channel, Jt808Message jt808Message, IData result, ILogger logger, IData paramIData) {
        // Result codes are 0 when written, -2 when the write completes unsuccessfully or the wait is
        // interrupted, and -1 when there is no active channel for terminalId.
        if (channel != null && channel.isActive()) {
            try {
                // await() blocks until the write finishes and does not rethrow its failure, so the code
                // reflects the real outcome.
                ChannelFuture future = channel.writeAndFlush(jt808Message).await();
                if(!future.isSuccess()){
                    result.put("X_RESULTCODE", "-2");
                    result.put("X_RESULTINFO", "发送失败");
                    return;
                }
                result.put("X_RESULTCODE", "0");
                result.put("X_RESULTINFO", "success");

            } catch (InterruptedException e) {
                logger.error("设置终端参数异常：" + e.getMessage());
                Thread.currentThread().interrupt();
                result.put("X_RESULTCODE", "-2");
                result.put("X_RESULTINFO", "发送失败");
            }
        } else {
            result.put("X_RESULTCODE", "-1");
            result.put("X_RESULTINFO", "未获取到客户端[" + paramIData.getString("terminalId") + "]连接");
        }
    }

}
