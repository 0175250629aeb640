package com.wellara.luban.comm.conn.core.constant;

import com.wellara.luban.comm.conn.core.uint.UInt16;

public final class ResCode {
    /** Rescode of every request the client sends. */
    public static final UInt16 REQUEST_RESPONSE = UInt16.of(0);
    public static final UInt16 SUCCESS = UInt16.of(0);
    /** The RSA public key is out of date; the body carries the new one. */
    public static final UInt16 RSA_KEY_EXPIRED = UInt16.of(601);
    /** The server lost the session (e.g. it restarted): handshake and log in again. */
    public static final UInt16 RE_HANDSHAKE = UInt16.of(602);
    public static final UInt16 RC4_KEY_EXPIRED = UInt16.of(603);
}
