package com.obronix.common.pickle;

import android.app.Application;

/** The Application for the pickle module, set by PickleComponent at start. */
public class PickleContext {

    private static Application appContext;

    public static void setAppContext(Application application) {
        appContext = application;
    }

    public static Application getAppContext() {
        return appContext;
    }
}
