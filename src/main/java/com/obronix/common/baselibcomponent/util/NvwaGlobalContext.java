package com.obronix.common.baselibcomponent.util;

import android.content.Context;

/** The app context for the base library, set by BaseLibComponent at start. */
public class NvwaGlobalContext {

    private static Context appContext;

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static Context getAppContext() {
        return appContext;
    }
}
