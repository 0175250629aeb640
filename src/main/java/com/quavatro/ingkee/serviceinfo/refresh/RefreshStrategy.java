package com.quavatro.ingkee.serviceinfo.refresh;

/** Decides whether ServiceInfoManager fetches its directory again when the refresh interval comes round. */
public abstract class RefreshStrategy {

    public abstract boolean shouldRefresh();

    /** Refreshes only while enabled; disabled until {@link #setEnable(boolean)} says otherwise. */
    public static class ControllableRefreshStrategy extends RefreshStrategy {
        private volatile boolean mEnable;

        public void setEnable(boolean enable) {
            mEnable = enable;
        }

        @Override
        public boolean shouldRefresh() {
            return mEnable;
        }
    }
}
