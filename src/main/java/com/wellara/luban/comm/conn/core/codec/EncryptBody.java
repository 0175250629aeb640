package com.wellara.luban.comm.conn.core.codec;

import com.wellara.luban.comm.conn.conn.Connection;
import com.wellara.luban.comm.conn.core.InkeProtocol;
import com.wellara.luban.comm.conn.core.util.ConnUtils;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageEncoder;

import java.util.List;

import xin.banana.base.Function;

/**
 * Turns the text of an outgoing frame into its encrypted body. Frames that carry only a ready body
 * (handshake, subscribe, push ack) go out as they are.
 */
public class EncryptBody extends MessageToMessageEncoder<InkeProtocol> implements InkeNettyHandler {

    private final Function<byte[], byte[]> encrypt;

    public EncryptBody(Connection connection, Function<byte[], byte[]> encrypt) {
        this.encrypt = encrypt;
    }

    @Override
    protected void encode(ChannelHandlerContext ctx, InkeProtocol msg, List<Object> out) {
        if (msg.text != null) {
            msg.body = encrypt.apply(ConnUtils.str2Bytes(msg.text));
        }
        out.add(msg);
    }
}
