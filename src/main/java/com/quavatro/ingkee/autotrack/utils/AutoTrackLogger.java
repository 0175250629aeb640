/*
 * Every method checks AutoTrackConstants.isDebug at each call, so turning debug on or off at
 * runtime affects the next message; while it is off, nothing is written.
 */
package com.quavatro.ingkee.autotrack.utils;

import android.util.Log;

import com.quavatro.ingkee.autotrack.AutoTrackConstants;

/**
 * The auto-track log: android.util.Log under the tag {@value #TAG} unless another is given, written only while
 * {@link AutoTrackConstants#isDebug} is on.
 */
public class AutoTrackLogger {
    private static final String TAG = "AutoTrack";

    public static void d(String msg) {
        if (AutoTrackConstants.isDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        // Delegates so the single-argument form uses the default tag and the debug check stays in
        // one place.
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (AutoTrackConstants.isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void w(String msg) {
        if (AutoTrackConstants.isDebug) {
            Log.w(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (AutoTrackConstants.isDebug) {
            Log.e(TAG, msg);
        }
    }

    /**
     * Logs the throwable at error level with an empty message, so only its stack trace appears,
     * and only while debug is on.
     */
    public static void printStackTrace(Throwable tr) {
        if (AutoTrackConstants.isDebug) {
            Log.e(TAG, "", tr);
        }
    }
}
