/*
 * Named 16-bit command codes for handshake, login, logout, heartbeat, crypto exchange, subscribe,
 * sync, broadcast and push.
 */
package com.wellara.luban.comm.conn.core.constant;

import com.wellara.luban.comm.conn.core.uint.UInt16;

public final class Cmd {
    public static final UInt16 HAND_SHAKE_USER_CONNECTION = UInt16.of(0x4003);// 16387
    public static final UInt16 LOGIN = UInt16.of(0x4004);
    public static final UInt16 LOGOUT = UInt16.of(0x4013);

    public static final UInt16 HEART_BEAT_USER_CONNECTION = UInt16.of(0x4002);

    /**
     * The response code is the request code plus one.
     */
    public static final UInt16 SERVER_CRYPTO = UInt16.of(0x5003);
    public static final UInt16 SERVER_CRYPTO_RESPONSE = UInt16.of(0x5004);

    //common
    public static final UInt16 COMMON = UInt16.of(21);
    //subscribe
    public static final UInt16 SUBSCRIBE = UInt16.of(0x4C04);
    //sync
    public static final UInt16 SYNC = UInt16.of(0x4020);
    //broadcast
    public static final UInt16 BROADCAST_FROM_SERVER = UInt16.of(0xB002);

    /**
     * The decimal notes restate the hex, e.g. 0x4005 = 4·4096 + 5 = 16389.
     */
    public static final UInt16 PUSH = UInt16.of(0x4005); // 16389
    public static final UInt16 PUSH_ACK_TO_SERVER = UInt16.of(0x4011); // 16401
    public static final UInt16 PUSH_SYNC_FROM_SERVER = UInt16.of(0x4012); // 16402

}
