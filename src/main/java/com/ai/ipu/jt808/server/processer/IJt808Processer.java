package com.ai.ipu.jt808.server.processer;

import com.ai.ipu.jt808.server.entity.Jt808Message;

import io.netty.channel.Channel;

/**
 * JT808处理接口
 */
public interface IJt808Processer {

    /**
     * 数据处理
     *
     * @param channel    通道
     * @param msg        消息
     */
    Jt808Message doProcess(Channel channel, Jt808Message msg) throws Exception;

}
