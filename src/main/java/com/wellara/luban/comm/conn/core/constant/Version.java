/*
 * Protocol version codes; V_1 is 3 and V_2 is 2, so numeric order does not follow the names.
 */
package com.wellara.luban.comm.conn.core.constant;

import com.wellara.luban.comm.conn.core.uint.UInt16;

public final class Version {
    //原始协议
    public static final UInt16 V_1 = UInt16.of(0x3); // V1
    //标记协议
    public static final UInt16 V_2 = UInt16.of(0x2); // V2

}
