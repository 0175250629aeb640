package com.wellara.luban.comm.conn.core.codec;

import com.wellara.luban.comm.conn.conn.Connection;
import com.wellara.luban.comm.conn.core.InkeProtocol;
import com.wellara.luban.comm.conn.core.util.ConnUtils;
import com.wellara.luban.comm.conn.core.util.Gzip;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

/**
 * Fills the text of a frame whose body is gzip without encryption (sent before the session key
 * exists, and every frame of the HTTP backup). Encrypted bodies are left to DecryptBody.
 */
public class UnzipBody extends SimpleChannelInboundHandler<InkeProtocol> implements InkeNettyHandler {

    private final Connection connection;

    public UnzipBody(Connection connection) {
        this.connection = connection;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, InkeProtocol msg) {
        if (isGzip(msg.body)) {
            unzip(msg);
        }
        ctx.fireChannelRead(msg);
    }

    /**
     * For frames that pass no DecryptBody: gzip bodies are unzipped, others read as UTF-8.
     */
    public void decodeBody(InkeProtocol msg) {
        if (!isGzip(msg.body)) {
            msg.text = ConnUtils.bytes2Str(msg.body);
        } else if (!unzip(msg)) {
            msg.text = "";
        }
    }

    private boolean unzip(InkeProtocol msg) {
        try {
            msg.text = ConnUtils.bytes2Str(Gzip.unzip(msg.body));
            return true;
        } catch (Exception e) {
            connection.fireUserEvent(new UnzipFailedEvent(msg, e));
            return false;
        }
    }

    private static boolean isGzip(byte[] body) {
        return body != null && body.length > 3 && body[0] == (byte) 0x1F && body[1] == (byte) 0x8B && body[2] == 8;
    }

    public static class UnzipFailedEvent {
        public final InkeProtocol msg;
        public final Throwable cause;

        public UnzipFailedEvent(InkeProtocol msg, Throwable cause) {
            this.msg = msg;
            this.cause = cause;
        }
    }
}
