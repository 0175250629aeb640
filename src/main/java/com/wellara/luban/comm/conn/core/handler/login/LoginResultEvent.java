/*
 * Reports one login reply to observers: the result code, whether it equals ResCode.SUCCESS, the
 * time since the login began, and the reply's business JSON text.
 */
package com.wellara.luban.comm.conn.core.handler.login;

import com.wellara.luban.comm.conn.core.constant.ResCode;
import com.wellara.luban.comm.conn.core.uint.UInt16;

public class LoginResultEvent {
    public final boolean success;
    public final UInt16 resCode;
    /* 耗时 */
    public final long cost;

    /** 业务相关信息(json) */
    public String text;

    public LoginResultEvent(String text, UInt16 resCode, long cost) {
        // Success is derived from the code alone, so any other code, including null, reads as
        // failure.
        success = ResCode.SUCCESS.equals(resCode);
        this.resCode = resCode;
        this.cost = cost;
        this.text = text;
    }

    @Override
    public String toString() {
        return "LoginResultEvent{" +
                "success=" + success +
                ", resCode=" + resCode +
                ", cost=" + cost +
                ", text=" + text +
                '}';
    }
}
