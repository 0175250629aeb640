/*
 * Initializes the MMKV key-value library when it is not set up yet and routes its logs and
 * file-error decisions through app code. initMMKVIfNeed treats a null root directory as not yet
 * initialized; it first loads the native library through ReLinker and, if that throws, retries
 * with MMKV's default loader.
 */
package com.quavatro.ingkee.tracker.utils;

import android.content.Context;

import com.getkeepsafe.relinker.ReLinker;
import com.quavatro.ingkee.logger.IKLog;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVHandler;
import com.tencent.mmkv.MMKVLogLevel;
import com.tencent.mmkv.MMKVRecoverStrategic;

public class MMKVHelper {

    public static boolean initMMKVIfNeed(Context context) {

        if (MMKV.getRootDir() == null) {
            try {
                MMKV.initialize(context, new MMKV.LibLoader() {
                    @Override
                    public void loadLibrary(String libName) {
                        ReLinker.loadLibrary(context, libName);
                    }
                });
            } catch (Throwable e) {
                IKLog.e(String.format("使用ReLinker方式初始化MMKV失败, 将使用兼容方式进行初始化, e=%s", e));
                try {
                    // A failure here is only logged, so MMKV can stay uninitialized while the
                    // method still registers the handler and returns true.
                    MMKV.initialize(context);
                } catch (Throwable e1) {
                    IKLog.e(String.format("MMKV初始化失败, e=%s", e1));
                }
            }
            MMKV.registerHandler(new MMKVHandler() {
                @Override
                public MMKVRecoverStrategic onMMKVCRCCheckFail(String mmapID) {
                    // On a checksum failure, and likewise on the file-length error below, the
                    // file's data is discarded rather than recovery being attempted.
                    return MMKVRecoverStrategic.OnErrorDiscard;
                }

                @Override
                public MMKVRecoverStrategic onMMKVFileLengthError(String mmapID) {
                    return MMKVRecoverStrategic.OnErrorDiscard;
                }

                @Override
                public boolean wantLogRedirecting() {
                    // Returning true sends MMKV's own log output to mmkvLog below instead of its
                    // default logging.
                    return true;
                }

                @Override
                public void mmkvLog(MMKVLogLevel level, String file, int line, String function, String message) {
                    if (level == null) {
                        return;
                    }
                    String logMsg = String.format("MMKV LOG:  file=%s, line=%s, func=%s, msg=%s", file, line, function, message);
                    switch (level) {
                        case LevelDebug:
                            IKLog.d(logMsg);
                            break;
                        case LevelInfo:
                            IKLog.i(logMsg);
                            break;
                        case LevelWarning:
                            IKLog.w(logMsg);
                            break;
                        case LevelError:
                            IKLog.e(logMsg);
                            break;
                        // Any other level is dropped without logging.
                        default:
                    }
                }
            });
            // true means this call ran initialization and false that MMKV was already set up; it
            // does not report whether initialization succeeded.
            return true;
        }
        return false;
    }
}
