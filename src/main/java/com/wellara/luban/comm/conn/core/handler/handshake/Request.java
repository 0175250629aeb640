/*
 * Builds and serialises the handshake request body. The constructor takes the current RSA public
 * key id, generates a random key and derives a lowercase digest of the uid with a fixed salt.
 * writeToByteBuf writes the version and key id in clear, then writes both length-prefixed keys as
 * one RSA-encrypted block.
 */
package com.wellara.luban.comm.conn.core.handler.handshake;

import com.wellara.luban.comm.conn.ConnectionConfiguration;
import com.wellara.luban.comm.conn.core.uint.UInt16;
import com.wellara.luban.comm.conn.core.uint.UInt64;
import com.wellara.luban.comm.conn.core.uint.UInt8;
import com.wellara.luban.comm.conn.core.util.ConnUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.util.ReferenceCountUtil;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * 握手请求
 */
class Request {
    private static final UInt16 VER = UInt16.of(1);

    private static final Charset UTF_8 = Charset.forName("utf-8");

    private UInt16 ver = VER;
    private UInt8 no;
    private UInt16 com_len;
    private byte[] key;
    private UInt16 random_key_len;
    private byte[] random_key;
    /**
     * Kept as text so that Handshake can use it as the RC4 key for the reply.
     */
    String rawRandomKey;
    private ConnectionConfiguration configuration;

    Request(final UInt64 uid,
            ConnectionConfiguration configuration) {
        this.configuration = configuration;

        no = UInt8.of(configuration.getRsaManager().getPublicKey().publicId);
        rawRandomKey = ConnUtils.genRandomStr(8);
        random_key = rawRandomKey.getBytes(UTF_8);
        // Each length is taken from the UTF-8 bytes actually written, so every prefix matches its
        // field.
        random_key_len = UInt16.of(random_key.length);

        key = getUidMd5(uid.rawValue).getBytes(UTF_8);
        com_len = UInt16.of(key.length);
    }

    private static String getUidMd5(long uid) {
        return ConnUtils.md5(String.valueOf(uid) + "::UID_MD5_SALT").toLowerCase(Locale.ENGLISH);
    }

    void writeToByteBuf(ByteBuf buf) {
        ver.writeToByteBuf(buf);
        no.writeToByteBuf(buf);

        // 用 rsa 加密 key和random_key
        ByteBuf tmp = Unpooled.buffer(UInt16.SIZE + key.length + UInt16.SIZE + random_key.length);

        try {
            com_len.writeToByteBuf(tmp);
            tmp.writeBytes(key);

            random_key_len.writeToByteBuf(tmp);
            tmp.writeBytes(random_key);

            final int length = tmp.readableBytes();
            byte[] bytes = new byte[length];
            tmp.readBytes(bytes);

            buf.writeBytes(configuration.getRsaManager().encrypt(bytes));
        } finally {
            tmp.clear();
            ReferenceCountUtil.release(tmp);
        }
    }
}
