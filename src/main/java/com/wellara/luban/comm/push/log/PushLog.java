/*
 * Debug-gated logging for push code. A static flag, off by default, controls whether i, d and e
 * forward to IKLog. Every message goes under one fixed tag, with the caller's tag prefixed to the
 * text. Turning the flag on also prints a table of push type codes.
 */
package com.wellara.luban.comm.push.log;

import com.quavatro.ingkee.logger.IKLog;

/**
 * push 推送日志控制
 */
public class PushLog {
    //日志开关
    private static boolean isDebug = false;

    private static final String TAG = "InkePushLog";

    /**
     * Every call that enables debug prints the push type table again.
     */
    public static void setDebug(boolean isDebug) {
        PushLog.isDebug = isDebug;
        if (isDebug) {
            IKLog.e(TAG,"===========推送类型==============");
            IKLog.e(TAG,"==   PushType=6  映客推送" );
            IKLog.e(TAG,"==   PushType=2  极光推送" );
            IKLog.e(TAG,"==   PushType=3  小米推送" );
            IKLog.e(TAG,"==   PushType=8  华为推送" );
            IKLog.e(TAG,"==   PushType=9  OPPO 推送");
            IKLog.e(TAG,"==   PushType=10 VIVO 推送");
            IKLog.e(TAG,"================================");
        }
    }

    public static boolean isDebug() {
        return isDebug;
    }

    /**
     * For example, i("PushFacade", "init") logs "PushFacade_init" under the tag "InkePushLog".
     */
    public static void i(String tag, String msg) {
        if (isDebug) {
            IKLog.i(TAG, tag + "_" + msg);
        }
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            IKLog.d(TAG, tag + "_" + msg);
        }
    }

    /**
     * Errors are also hidden while debug is off; PushFacade calls IKLog.e directly for its smid
     * errors.
     */
    public static void e(String tag, String msg) {
        if (isDebug) {
            IKLog.e(TAG, tag + "_" + msg);
        }
    }
}
