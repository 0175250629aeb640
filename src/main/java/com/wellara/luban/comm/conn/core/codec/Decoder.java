/*
 * Netty decoder that turns the byte stream into InkeProtocol frames. It peeks at the fixed part,
 * without moving the reader index, to learn the full frame size. It waits until that many bytes
 * are readable, then reads the fields, the optional JSON header and the body in wire order. In
 * strict mode, a frame it does not know throws after its bytes are consumed.
 */
package com.wellara.luban.comm.conn.core.codec;

import com.wellara.luban.comm.conn.core.InkeProtocol;
import com.wellara.luban.comm.conn.core.constant.Mark;
import com.wellara.luban.comm.conn.core.constant.Version;
import com.wellara.luban.comm.conn.core.uint.UInt16;
import com.wellara.luban.comm.conn.core.uint.UInt32;
import com.wellara.luban.comm.conn.core.uint.UInt8;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.CorruptedFrameException;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Reads the frames {@link Encoder} writes. The text of a frame is left null: UnzipBody or
 * DecryptBody fill it.
 */
public class Decoder extends ByteToMessageDecoder implements InkeNettyHandler {

    /** Strict mode rejects a frame whose mark or version this client does not know. */
    private final boolean strictMode;

    public Decoder(boolean strictMode) {
        this.strictMode = strictMode;
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        InkeProtocol protocol = decode(ctx, in);
        if (protocol != null) {
            // Only a complete frame is emitted. On null nothing is added, and the bytes wait for
            // the next call.
            out.add(protocol);
        }
    }

    /**
     * One whole frame taken from in, or null (in untouched) while the frame is incomplete.
     */
    public InkeProtocol decode(ChannelHandlerContext ctx, ByteBuf in) throws Exception {
        int fixed = Encoder.FIXED_LENGTH;
        if (in.readableBytes() < fixed) {
            return null;
        }
        // The get* calls read at absolute offsets from start and leave the reader index alone.
        // Returning null below therefore lets ByteToMessageDecoder call again once more bytes
        // arrive.
        int start = in.readerIndex();
        int mark = in.getUnsignedByte(start);
        // The body length is the last UInt16 of the fixed part. For example, were FIXED_LENGTH 20
        // with a body length of 100, the frame would need 120 bytes.
        int length = fixed + in.getUnsignedShort(start + fixed - UInt16.SIZE);
        // A frame with a header has a UInt16 header length right after the fixed part, then that
        // many header bytes. That length can only be peeked once those two extra bytes are in.
        if (Mark.hasHeader(mark)) {
            if (in.readableBytes() < fixed + UInt16.SIZE) {
                return null;
            }
            length += UInt16.SIZE + in.getUnsignedShort(start + fixed);
        }
        if (in.readableBytes() < length) {
            return null;
        }

        InkeProtocol protocol = new InkeProtocol();
        protocol.mark = UInt8.readFromByteBuf(in);
        protocol.version = UInt16.readFromByteBuf(in);
        protocol.basic = UInt8.readFromByteBuf(in);
        protocol.cmd = UInt16.readFromByteBuf(in);
        protocol.session = UInt32.readFromByteBuf(in);
        protocol.seq = UInt16.readFromByteBuf(in);
        protocol.uid = UInt32.readFromByteBuf(in);
        protocol.rescode = UInt16.readFromByteBuf(in);
        protocol.bodyLength = UInt16.readFromByteBuf(in);
        if (Mark.hasHeader(mark)) {
            int headerLength = in.readUnsignedShort();
            protocol.headerInJson = in.readCharSequence(headerLength, StandardCharsets.UTF_8).toString();
        }
        // The length comes from an unsigned 16-bit field, so a body is at most 65535 bytes.
        protocol.body = new byte[protocol.bodyLength.intValue()];
        in.readBytes(protocol.body);

        // The check runs after the whole frame is read, so a rejected frame's bytes are already
        // consumed. The top bit of mark is masked off, and only versions V_1 and V_2 pass.
        if (strictMode && ((mark & 0x7F) != Mark.NORMAL.intValue()
                || !(Version.V_1.equals(protocol.version) || Version.V_2.equals(protocol.version)))) {
            throw new CorruptedFrameException("unknown frame: " + protocol);
        }
        return protocol;
    }
}
