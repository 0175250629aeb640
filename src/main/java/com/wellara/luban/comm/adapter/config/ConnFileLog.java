/*
 * Adapts ConnLog to the app's loggers: error, warning and info go to IKLog, while debug goes only
 * to android.util.Log.
 */
package com.wellara.luban.comm.adapter.config;

import android.util.Log;

import com.wellara.luban.comm.conn.core.util.ConnLog;
import com.quavatro.ingkee.logger.IKLog;

public class ConnFileLog implements ConnLog {
    @Override
    public void e_(String tag, String message, Throwable throwable) {
        // The message and the throwable's stack trace are joined into one formatted log entry.
        IKLog.e(tag,"%s, exception: %s",message, Log.getStackTraceString(throwable));
    }

    @Override
    public void w_(String tag, String message) {
        IKLog.w(tag,message);
    }

    @Override
    public void i_(String tag, String message) {
        IKLog.i(tag,message);
    }

    @Override
    public void d_(String tag, String message) {
        Log.d(tag,message);
    }
}
