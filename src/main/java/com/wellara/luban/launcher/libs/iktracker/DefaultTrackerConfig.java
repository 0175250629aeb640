package com.wellara.luban.launcher.libs.iktracker;

import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.base.utils.guava.Supplier;
import com.quavatro.ingkee.tracker.TrackerConfig;

/**
 * The launcher's tracker config: the logged-in user of the atom, a retry interval of
 * {@value #RETRY_INTERVAL} s, and the biz name and md path the host app sets.
 */
public class DefaultTrackerConfig implements TrackerConfig {

    private static final int RETRY_INTERVAL = 10;

    private volatile String mBizName = "";
    private volatile Supplier<String> mMdPathSupplier;

    public void setBizName(String bizName) {
        mBizName = bizName == null ? "" : bizName;
    }

    public void setMdPathSupplier(Supplier<String> mdPathSupplier) {
        mMdPathSupplier = mdPathSupplier;
    }

    @Override
    public String getUid() {
        return AtomManager.getInstance().getAtomModel().getUid();
    }

    @Override
    public int getRetryInterval() {
        return RETRY_INTERVAL;
    }

    @Override
    public String getBizName() {
        return mBizName;
    }

    @Override
    public String getMdPath() {
        Supplier<String> supplier = mMdPathSupplier;
        return supplier == null ? null : supplier.get();
    }
}
