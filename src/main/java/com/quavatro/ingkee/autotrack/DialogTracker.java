/*
 * Static hooks for dialogs and dialog fragments being shown or dismissed. Each hook logs the
 * object's class name and passes the object to DialogHelper, and both kinds of dialog use the same
 * showDialog and dismissDialog calls.
 */
package com.quavatro.ingkee.autotrack;

import com.quavatro.ingkee.autotrack.monitor.utils.DialogHelper;
import com.quavatro.ingkee.autotrack.utils.AutoTrackLogger;

public class DialogTracker {

    private static final String TAG = "DialogTracker";

    /**
     * A null object throws NullPointerException at getClass, before DialogHelper is reached.
     */
    public static void trackDialogShow(Object object) {
        AutoTrackLogger.i(TAG, "---trackDialogShow--" + object.getClass().getName());
        DialogHelper.getInstance().showDialog(object);
    }

    public static void trackDialogDismiss(Object object) {
        AutoTrackLogger.i(TAG, "---trackDialogDismiss--" + object.getClass().getName());
        DialogHelper.getInstance().dismissDialog(object);
    }

    public static void trackDialogFragmentShow(Object object) {
        AutoTrackLogger.i(TAG, "---trackDialogFragmentShow--" + object.getClass().getName());
        DialogHelper.getInstance().showDialog(object);
    }

    public static void trackDialogFragmentDismiss(Object object) {
        AutoTrackLogger.i(TAG, "---trackDialogFragmentShow--" + object.getClass().getName());
        DialogHelper.getInstance().dismissDialog(object);
    }
}
