package com.wellara.luban.comm.conn.core.codec;

import com.wellara.luban.comm.conn.core.InkeProtocol;
import com.wellara.luban.comm.conn.core.constant.Mark;
import com.wellara.luban.comm.conn.core.uint.UInt16;
import com.wellara.luban.comm.conn.core.uint.UInt32;
import com.wellara.luban.comm.conn.core.uint.UInt8;
import com.wellara.luban.comm.conn.core.util.ConnUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

/**
 * Writes a frame, big-endian: mark(1) version(2) basic(1) cmd(2) session(4) seq(2) uid(4)
 * rescode(2) bodyLength(2), then, when the mark has its header bit, headerLength(2) and the UTF-8
 * JSON header, then the body. {@link Decoder} reads the same layout.
 */
public class Encoder extends MessageToByteEncoder<InkeProtocol> implements InkeNettyHandler {

    static final int FIXED_LENGTH = UInt8.SIZE + UInt16.SIZE + UInt8.SIZE + UInt16.SIZE + 4
            + UInt16.SIZE + 4 + UInt16.SIZE + UInt16.SIZE;

    @Override
    protected void encode(ChannelHandlerContext ctx, InkeProtocol msg, ByteBuf out) {
        write(msg, out);
    }

    /**
     * The frame in a heap buffer whose backing array is exactly the frame.
     */
    public ByteBuf encode(InkeProtocol msg) {
        byte[] header = header(msg);
        ByteBuf buf = Unpooled.buffer(FIXED_LENGTH + (header == null ? 0 : UInt16.SIZE + header.length)
                + (msg.body == null ? 0 : msg.body.length));
        write(msg, buf);
        return buf;
    }

    private static byte[] header(InkeProtocol msg) {
        if (!Mark.hasHeader(msg.mark)) {
            return null;
        }
        return ConnUtils.str2Bytes(msg.headerInJson == null ? "" : msg.headerInJson);
    }

    private static void write(InkeProtocol msg, ByteBuf out) {
        byte[] body = msg.body == null ? InkeProtocol.EMPTY_BODY : msg.body;
        byte[] header = header(msg);
        msg.bodyLength = UInt16.of(body.length);

        msg.mark.writeToByteBuf(out);
        msg.version.writeToByteBuf(out);
        msg.basic.writeToByteBuf(out);
        msg.cmd.writeToByteBuf(out);
        (msg.session == null ? UInt32.of(0) : msg.session).writeToByteBuf(out);
        msg.seq.writeToByteBuf(out);
        (msg.uid == null ? UInt32.of(0) : msg.uid).writeToByteBuf(out);
        msg.rescode.writeToByteBuf(out);
        msg.bodyLength.writeToByteBuf(out);
        if (header != null) {
            UInt16.of(header.length).writeToByteBuf(out);
            out.writeBytes(header);
        }
        out.writeBytes(body);
    }
}
