/*
 * Initializes Trackers with a shared config while reporting and storage are disabled, then enables
 * them after login; the biz name and md path setters update that same config object.
 */
package com.wellara.luban.launcher.libs.iktracker;

import android.content.Context;

import com.quavatro.ingkee.base.utils.guava.Supplier;
import com.quavatro.ingkee.tracker.Trackers;

public class IKTrackerSetupHelper {

    /**
     * One config instance is passed to Trackers.init and mutated by the setters, so later values
     * land on the object passed to init.
     */
    private static final DefaultTrackerConfig mTrackerConfig = new DefaultTrackerConfig();

    private IKTrackerSetupHelper() {

    }

    public static void initLibBeforeAppCreated(Context context) {
        // 禁止 Track 事件上报、存储
        Trackers.getInstance().setEnable(false);
        Trackers.getInstance().init(context, mTrackerConfig);
    }

    public static void initLibAfterAuth() {
        // 放开 Track 事件上报、存储
        Trackers.getInstance().setEnable(true);
    }

    public static void setTrackersBizName(String bizName) {
        mTrackerConfig.setBizName(bizName);
    }

    public static void setTrackersMdPathSupplier(Supplier<String> mdPathSupplier) {
        mTrackerConfig.setMdPathSupplier(mdPathSupplier);
    }
}
