package com.obronix.common.user;

import android.content.Context;

/**
 * The application context the user SDK was initialized with (UserServiceImpl.init sets it).
 */
public class LoginContext {
    private static volatile Context sAppContext;

    public static Context getAppContext() {
        return sAppContext;
    }

    public static void setAppContext(Context context) {
        Context app = context.getApplicationContext();
        sAppContext = app != null ? app : context;
    }
}
