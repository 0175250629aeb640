package com.wellara.luban.comm.conn.core;

import com.wellara.luban.comm.conn.core.uint.UInt16;
import com.wellara.luban.comm.conn.core.uint.UInt32;
import com.wellara.luban.comm.conn.core.uint.UInt8;

/**
 * One frame of the long connection. Encoder and Decoder fix the wire order of the fields.
 */
public class InkeProtocol {

    public static final byte[] EMPTY_BODY = new byte[0];

    public UInt8 mark;
    public UInt16 version;
    public UInt8 basic;
    public UInt16 cmd;
    public UInt32 session;
    public UInt16 seq;
    public UInt32 uid;
    public UInt16 rescode;
    public UInt16 bodyLength;
    public String headerInJson;
    public byte[] body;
    /** The body as text: set before sending (EncryptBody turns it into the body), filled on receipt. */
    public String text;

    @Override
    public String toString() {
        return "InkeProtocol{" +
                "mark=" + mark +
                ", version=" + version +
                ", basic=" + basic +
                ", cmd=" + cmd +
                ", seq=" + seq +
                ", rescode=" + rescode +
                ", bodyLength=" + bodyLength +
                ", headerInJson=" + headerInJson +
                ", text=" + text +
                '}';
    }
}
