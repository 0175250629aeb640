/*
 * Static logging facade whose level methods all funnel into log. log prints to logcat and then,
 * once a config exists, appends a timestamped line to a per-day file. The config is built lazily
 * from the Application found by reflection, so logging works before any setup, and file output
 * starts once an Application is reachable. File writes are serialized on the class lock.
 */
package com.quavatro.ingkee.logger;

import android.app.Application;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logs to android.util.Log and appends each line to a file in {@link LoggerConfig#logPath}, a folder under the app's
 * files dir, which the log upload sends. A message is formatted only when arguments are given.
 */
public final class IKLog {
    private static final String DEFAULT_TAG = "IKLog";
    /**
     * volatile so a config built on one thread is seen by others. Two threads may each build one,
     * and both get the same path from the same Application.
     */
    private static volatile LoggerConfig loggerConfig;

    public static class LoggerConfig {
        public String logPath;
    }

    private IKLog() {
    }

    /** The config, or null while no application is running. */
    public static LoggerConfig getLoggerConfig() {
        if (loggerConfig == null) {
            Application application = currentApplication();
            if (application != null) {
                LoggerConfig config = new LoggerConfig();
                config.logPath = new File(application.getFilesDir(), "iklog").getAbsolutePath();
                loggerConfig = config;
            }
        }
        return loggerConfig;
    }

    public static void v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg, null);
    }

    public static void d(String msg) {
        log(Log.DEBUG, DEFAULT_TAG, msg, null);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    public static void i(String msg) {
        log(Log.INFO, DEFAULT_TAG, msg, null);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    public static void i(String tag, String format, Object... args) {
        log(Log.INFO, tag, format(format, args), null);
    }

    public static void w(String msg) {
        log(Log.WARN, DEFAULT_TAG, msg, null);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg, null);
    }

    public static void w(String tag, Throwable tr) {
        log(Log.WARN, tag, "", tr);
    }

    public static void e(String msg) {
        log(Log.ERROR, DEFAULT_TAG, msg, null);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, Object msg) {
        log(Log.ERROR, tag, String.valueOf(msg), null);
    }

    public static void e(String tag, String format, Object... args) {
        log(Log.ERROR, tag, format(format, args), null);
    }

    public static void e(Throwable tr, String msg) {
        log(Log.ERROR, DEFAULT_TAG, msg, tr);
    }

    private static String format(String format, Object... args) {
        // With no args the format string is returned as is, so a message containing % is never
        // parsed. Locale.US keeps number formatting independent of the device locale.
        return args == null || args.length == 0 ? format : String.format(Locale.US, format, args);
    }

    private static void log(int priority, String tag, String msg, Throwable tr) {
        // A throwable adds its stack trace on a new line; without one, a null msg becomes the text
        // "null".
        String text = tr == null ? String.valueOf(msg) : msg + '\n' + Log.getStackTraceString(tr);
        Log.println(priority, tag, text);
        LoggerConfig config = getLoggerConfig();
        if (config == null) {
            return;
        }
        synchronized (IKLog.class) {
            File dir = new File(config.logPath);
            // The folder is recreated on every write and the result is unchecked; a failure shows
            // up as the IOException below.
            dir.mkdirs();
            String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
            // The file name is ik_ plus the current day as yyyyMMdd, so lines roll into a new file
            // when the local day changes. Append mode keeps earlier lines.
            try (FileWriter writer = new FileWriter(new File(dir, "ik_" + day + ".log"), true)) {
                // The level letter is priority minus VERBOSE (2) used as an index into VDIWE:
                // DEBUG (3) gives D and ERROR (6) gives E.
                writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date()) + ' '
                        + "VDIWE".charAt(Math.max(0, priority - Log.VERBOSE)) + '/' + tag + ": " + text + '\n');
            } catch (IOException ignored) {
                // The file is a copy of what android.util.Log has.
            }
        }
    }

    /** The running application, found as the framework keeps it, for logging before any init. */
    private static Application currentApplication() {
        try {
            // ActivityThread.currentApplication is a hidden framework method. Any reflective or
            // runtime failure yields null, so getLoggerConfig returns null and log skips the file.
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
