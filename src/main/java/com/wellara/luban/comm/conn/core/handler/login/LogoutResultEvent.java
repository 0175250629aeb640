/*
 * Reports one logout reply to observers with its result code, whether that code equals
 * ResCode.SUCCESS, and the reply's business JSON text.
 */
package com.wellara.luban.comm.conn.core.handler.login;

import com.wellara.luban.comm.conn.core.constant.ResCode;
import com.wellara.luban.comm.conn.core.uint.UInt16;

public class LogoutResultEvent {
    public final boolean success;
    public final UInt16 resCode;
    /** 业务相关信息(json) */
    public final String text;

    public LogoutResultEvent(String text, UInt16 resCode) {
        success = ResCode.SUCCESS.equals(resCode);
        this.resCode = resCode;
        this.text = text;
    }

    @Override
    public String toString() {
        // text is left out of the string form, so logs show only the outcome and the code.
        return "LogoutResultEvent{" +
                "success=" + success +
                ", resCode=" + resCode +
                '}';
    }
}
