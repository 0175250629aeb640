package com.wellara.luban.comm.conn.core.constant;

import com.wellara.luban.comm.conn.core.uint.UInt8;

public final class Basic {
    public static final UInt8 NORMAL = UInt8.of(0);
    /** A push whose entries may need an ack, and the ack itself. */
    public static final UInt8 SINGLE_PUSH_RESPONSE = UInt8.of(1);
}
