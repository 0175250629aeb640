/*
 * Logging interface for the long connection. The instance methods do the writing, and the static
 * e, w, i and d calls forward to whichever instance delegate() picks. The delegate is looked up on
 * every call, so a log delegate configured later takes effect on the next log line.
 */
package com.wellara.luban.comm.conn.core.util;

import android.util.Log;

import com.wellara.luban.comm.conn.ConfigurationManager;
import com.wellara.luban.comm.conn.ConnectionConfiguration;

/**
 * Log of the long connection: the static calls go to the configured delegate, or to Logcat.
 */
public interface ConnLog {

    void e_(String tag, String message, Throwable throwable);

    void w_(String tag, String message);

    void i_(String tag, String message);

    void d_(String tag, String message);

    static void e(String tag, String message, Throwable throwable) {
        delegate().e_(tag, message, throwable);
    }

    static void w(String tag, String message) {
        delegate().w_(tag, message);
    }

    static void i(String tag, String message) {
        delegate().i_(tag, message);
    }

    static void d(String tag, String message) {
        delegate().d_(tag, message);
    }

    /**
     * Falls back to the Logcat writer when there is no configuration yet or it gives no log
     * delegate, so the static calls never dereference null.
     */
    static ConnLog delegate() {
        ConnectionConfiguration config = ConfigurationManager.getConfig();
        ConnLog log = config == null ? null : config.getLogDelegate();
        return log == null ? DefaultDelegate.INSTANCE : log;
    }

    /**
     * Stateless Logcat writer, shared through INSTANCE.
     */
    class DefaultDelegate implements ConnLog {
        static final DefaultDelegate INSTANCE = new DefaultDelegate();

        @Override
        public void e_(String tag, String message, Throwable throwable) {
            Log.e(tag, message, throwable);
        }

        @Override
        public void w_(String tag, String message) {
            Log.w(tag, message);
        }

        @Override
        public void i_(String tag, String message) {
            Log.i(tag, message);
        }

        @Override
        public void d_(String tag, String message) {
            Log.d(tag, message);
        }
    }
}
