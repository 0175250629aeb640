/*
 * Relays dialog show and dismiss events to DialogLifeCallback listeners registered under string
 * keys. Callers report an event by passing the dialog object to showDialog or dismissDialog, and
 * each registered listener receives that object unchanged, in map order.
 */
package com.quavatro.ingkee.autotrack.monitor.utils;

import android.app.Dialog;
import android.content.Context;

import com.quavatro.ingkee.autotrack.utils.AutoTrackLogger;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class DialogHelper {
    private static final DialogHelper sInstance = new DialogHelper();

    private DialogHelper() {

    }

    public static DialogHelper getInstance() {
        return sInstance;
    }

    private WeakReference<Dialog> weakReference;

    /**
     * Only writes a log line; it registers nothing.
     */
    public void init(Context context) {
        AutoTrackLogger.i("AutoTrack ActivityHelper init");

    }


    /**
     * Gives the referenced dialog while it is still reachable, else null.
     */
    public Dialog getCurrentDialog() {
        if (weakReference != null && weakReference.get() != null) {
            return weakReference.get();
        }
        return null;
    }

    /**
     * Registering under a key already in use replaces the earlier listener.
     */
    private ConcurrentHashMap<String, DialogLifeCallback> callbackConcurrentHashMap = new ConcurrentHashMap<>();


    public void registerLifeCallback(String key, DialogLifeCallback dialogLifeCallback) {
        callbackConcurrentHashMap.put(key, dialogLifeCallback);
    }

    public void unRegisterLifeCallback(String key) {
        callbackConcurrentHashMap.remove(key);
    }

    public void showDialog(Object dialog) {
        // Accepts any Object, not only a Dialog, and passes it on without checks, so listeners
        // must test its type themselves.
        Iterator<DialogLifeCallback> iterator = callbackConcurrentHashMap.values().iterator();
        while (iterator.hasNext()) {
            DialogLifeCallback callback = iterator.next();
            callback.onDialogShow(dialog);
        }
    }

    public void dismissDialog(Object dialog) {
        Iterator<DialogLifeCallback> iterator = callbackConcurrentHashMap.values().iterator();
        while (iterator.hasNext()) {
            DialogLifeCallback callback = iterator.next();
            callback.onDialogDismiss(dialog);
        }
    }

    public interface DialogLifeCallback {
        void onDialogShow(Object object);

        void onDialogDismiss(Object object);
    }
}
