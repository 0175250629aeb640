/*
 * Netty inbound handler that sets a frame's text to its decrypted body read as UTF-8, then passes
 * the frame on. It only works on frames whose text is still null, so a frame whose text an earlier
 * handler already filled goes through untouched. The handshake reply and RSA-key-expired frames
 * are never decrypted. A failed decrypt is reported to the connection as a DecryptFailEvent
 * instead of being thrown.
 */
package com.wellara.luban.comm.conn.core.codec;

import com.wellara.luban.comm.conn.conn.Connection;
import com.wellara.luban.comm.conn.core.InkeProtocol;
import com.wellara.luban.comm.conn.core.constant.Cmd;
import com.wellara.luban.comm.conn.core.constant.ResCode;
import com.wellara.luban.comm.conn.core.util.ConnUtils;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import xin.banana.base.Function;

/**
 * Fills the text of an incoming frame from its decrypted body. The handshake reply and an
 * RSA-key-expired frame keep their raw body for Handshake and get an empty text.
 */
public class DecryptBody extends SimpleChannelInboundHandler<InkeProtocol> implements InkeNettyHandler {

    private final Connection connection;
    private final Function<byte[], byte[]> decrypt;

    public DecryptBody(Connection connection, Function<byte[], byte[]> decrypt) {
        this.connection = connection;
        this.decrypt = decrypt;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, InkeProtocol msg) {
        if (msg.text == null) {
            // Text becomes empty first, so handlers downstream never see null, even for an empty
            // body, a skipped frame or a failed decrypt.
            msg.text = "";
            if (msg.body.length > 0 && !Cmd.HAND_SHAKE_USER_CONNECTION.equals(msg.cmd)
                    && !ResCode.RSA_KEY_EXPIRED.equals(msg.rescode)) {
                try {
                    msg.text = ConnUtils.bytes2Str(decrypt.apply(msg.body));
                } catch (Exception e) {
                    // The text stays empty, and the frame and cause go out as a user event on the
                    // connection; the frame is still forwarded below.
                    connection.fireUserEvent(new DecryptFailEvent(msg, e));
                }
            }
        }
        ctx.fireChannelRead(msg);
    }

    public static class DecryptFailEvent {
        public final InkeProtocol msg;
        public final Throwable cause;

        public DecryptFailEvent(InkeProtocol msg, Throwable cause) {
            this.msg = msg;
            this.cause = cause;
        }
    }
}
