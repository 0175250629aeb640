package com.quavatro.ingkee.autotrack.utils;

import android.os.Handler;
import android.os.Looper;

public class MainThreadUtils {
    /** Runs the task now when on the main thread, else posts it there. */
    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
