/*
 * Mark values and a test for the 0x80 header bit.
 */
package com.wellara.luban.comm.conn.core.constant;

import com.wellara.luban.comm.conn.core.InkeProtocol;
import com.wellara.luban.comm.conn.core.uint.UInt8;

public class Mark {

    private final static int MASK = 0x80;


    public final static UInt8 NORMAL = UInt8.of(9);
    /**
     * 137 is 0x89, NORMAL's 9 plus bit 0x80, so hasHeader is true for it and false for NORMAL.
     */
    public final static UInt8 MARK_WITH_HEADER = UInt8.of(137);

    /**
     * is Mark have a InkeHead
     */
    public static boolean hasHeader(UInt8 mark) {
        return (mark.intValue() & MASK) == MASK;
    }

    public static boolean hasHeader(InkeProtocol protocol) {
        return hasHeader(protocol.mark);
    }

    /**
     * The byte is sign-extended first, e.g. (byte) 0x89 becomes -119, yet -119 & 0x80 is still
     * 0x80.
     */
    public static boolean hasHeader(byte mark) {
        return (mark & MASK) == MASK;
    }

    public static boolean hasHeader(int mark) {
        return (mark & MASK) == MASK;
    }

}
