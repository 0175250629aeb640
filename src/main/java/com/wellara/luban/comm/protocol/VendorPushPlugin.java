package com.wellara.luban.comm.protocol;

import android.app.Application;
import android.content.Context;

/**
 * One push platform that PushFacade drives: set up at init, bound to the user at login and unbound at logout, or
 * bound to the device alone.
 */
public interface VendorPushPlugin {
    void init(Application application);

    void register(Context context, long uid);

    void unRegister(Context context, long uid);

    void registerByDeviceId(Context context);

    void unRegisterByDeviceId(Context context);
}
