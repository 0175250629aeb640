/*
 * Decodes a subscribe reply: a 2-byte status followed by domain, group, topic and live ID, each as
 * a UInt16 length and that many bytes, in the order Request.toBytes writes them. parse walks a
 * copy of the input once from front to back, and readString turns each length-prefixed field into
 * a string.
 */
package com.wellara.luban.comm.conn.subscribe;

import com.wellara.luban.comm.conn.core.uint.UInt16;
import com.wellara.luban.comm.conn.core.util.ConnUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public final class Response {

    public UInt16 stat;//状态
    private UInt16 domain_len;//Domain长度
    public String domain;
    private UInt16 group_len;
    public String group;
    private UInt16 topic_len;
    public String topic;
    private UInt16 liveid_len;
    public String liveid;

    public String toString() {
        return "SubscribeResponse{" +
                "stat=" + stat +
                ", domain_len=" + domain_len +
                ", domain='" + domain + '\'' +
                ", group_len=" + group_len +
                ", group='" + group + '\'' +
                ", topic_len=" + topic_len +
                ", topic='" + topic + '\'' +
                ", liveid_len=" + liveid_len +
                ", liveid='" + liveid + '\'' +
                '}';
    }

    /**
     * 将字节数组解析成服务对象
     *
     * @param ret 返回的字节数组
     * @return 返回一个服务对象
     */
    static Response parse(byte[] ret) {
        Response response = new Response();

        // Reading from a copy leaves the caller's array untouched. Each read advances the reader
        // index, so the fields must be read in exactly this order.
        ByteBuf buffer = Unpooled.copiedBuffer(ret);
        response.stat = UInt16.readFromByteBuf(buffer);

        response.domain_len = UInt16.readFromByteBuf(buffer);
        response.domain = readString(buffer, response.domain_len);


        response.group_len = UInt16.readFromByteBuf(buffer);
        response.group = readString(buffer, response.group_len);


        response.topic_len = UInt16.readFromByteBuf(buffer);
        response.topic = readString(buffer, response.topic_len);


        response.liveid_len = UInt16.readFromByteBuf(buffer);
        response.liveid = readString(buffer, response.liveid_len);


        return response;
    }

    /**
     * 读取byteBuf 字符串内容
     *
     * @param byteBuf byteBuf 字节累加器
     * @param len     读取字符串长度
     * @return 返回字符串
     */
    private static String readString(ByteBuf byteBuf, UInt16 len) {
        // The target's capacity is len, and readBytes fills all of its writable space, so exactly
        // len bytes are consumed. If fewer remain, Netty throws IndexOutOfBoundsException and
        // parse fails with it.
        ByteBuf stringBuf = Unpooled.buffer(len.intValue());
        byteBuf.readBytes(stringBuf);
        byte[] array = stringBuf.array();
        stringBuf.release();
        return ConnUtils.bytes2Str(array);
    }

}
