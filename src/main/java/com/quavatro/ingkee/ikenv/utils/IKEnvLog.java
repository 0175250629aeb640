/*
 * Static logging helpers that send messages to IKLog under the fixed tag "IKEnv"; error text is
 * prefixed with its bracketed source.
 */
package com.quavatro.ingkee.ikenv.utils;

import com.quavatro.ingkee.logger.IKLog;

public class IKEnvLog {
    private static final String TAG = "IKEnv";

    private IKEnvLog() {
    }

    public static void i(String message) {
        IKLog.i(TAG, message);
    }

    public static void w(String message) {
        IKLog.w(TAG, message);
    }

    /**
     * For example, e("switchEnv", "bad env") logs "[switchEnv]: bad env".
     */
    public static void e(String exceptionSource, String message) {
        IKLog.e(TAG, String.format("[%s]: %s", exceptionSource, message));
    }
}
