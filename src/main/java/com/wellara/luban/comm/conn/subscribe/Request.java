/*
 * Holds the subscription target for one live ID and turns it into the body of a subscribe,
 * unsubscribe or reconnect request. build derives the topic from the ID. toBytes writes the action
 * first, then four strings, each as a 2-byte length followed by its bytes, in the same order
 * Response.parse reads them back from replies.
 */
package com.wellara.luban.comm.conn.subscribe;

import com.wellara.luban.comm.conn.core.uint.UInt16;
import com.wellara.luban.comm.conn.core.util.ConnUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public final class Request {

    private String domain = "domain";//app名
    private String group = "group";//组名
    private String topic = "";//主题
    private String liveid;//直播ID


    /**
     * 创建对象
     *
     * @param liveid 直播间ID
     * @return 请求对象
     */
    public static Request build(String liveid) {
        Request request = new Request();
        request.liveid = liveid;
        // The topic is "topic_" plus the ID's last two characters: "12345" gives "topic_45", and a
        // one-character ID "7" gives "topic_7".
        request.topic = "topic_" + getLast2Char(liveid);

        return request;
    }

    private static String getLast2Char(String liveid) {
        // A null ID fails here on length(); IDs of two characters or fewer are used whole.
        int len = liveid.length();
        if (len <= 2) {
            return liveid;
        }
        return liveid.substring(len - 2, len);
    }

    /**
     * 将本地数据写入字节数组
     *
     * @param action 操作类型：订阅、退订或重连
     * @param request Request请求参数
     * @return 返回请求字节数组
     */
    static byte[] toBytes(UInt16 action, Request request) {


        byte[] domain_bytes = ConnUtils.str2Bytes(request.domain);
        UInt16 domain_len = UInt16.of(domain_bytes.length);

        byte[] group_bytes = ConnUtils.str2Bytes(request.group);
        UInt16 group_len = UInt16.of(group_bytes.length);

        byte[] topic_bytes = ConnUtils.str2Bytes(request.topic);
        UInt16 topic_len = UInt16.of(topic_bytes.length);

        byte[] liveid_bytes = ConnUtils.str2Bytes(request.liveid);
        UInt16 liveid_len = UInt16.of(liveid_bytes.length);

        // 各字符串长度之和，加上 action 与四个长度字段各 2 字节
        int size = domain_len.intValue() +
                        group_len.intValue() +
                        topic_len.intValue() +
                        liveid_len.intValue() +
                        UInt16.SIZE * 5;

        // The heap buffer's backing array has exactly size bytes, and array() returns all of it,
        // so size must equal the bytes written below or the result would gain trailing zeros or
        // the buffer would grow. With strings of 6, 5, 8 and 5 bytes, size is 24 + 10 = 34.
        ByteBuf byteBuf = Unpooled.buffer(size);

        // The write order here is the wire layout: action, then domain, group, topic and liveid,
        // each as a length followed by its bytes.
        action.writeToByteBuf(byteBuf);

        domain_len.writeToByteBuf(byteBuf);
        byteBuf.writeBytes(domain_bytes);

        group_len.writeToByteBuf(byteBuf);
        byteBuf.writeBytes(group_bytes);

        topic_len.writeToByteBuf(byteBuf);
        byteBuf.writeBytes(topic_bytes);

        liveid_len.writeToByteBuf(byteBuf);
        byteBuf.writeBytes(liveid_bytes);

        byte[] array = byteBuf.array();
        byteBuf.release();
        return array;
    }

    @Override
    public String toString() {
        return "SubscribeParams{" +
                "domain='" + domain + '\'' +
                ", group='" + group + '\'' +
                ", topic='" + topic + '\'' +
                ", liveid='" + liveid + '\'' +
                '}';
    }
}
