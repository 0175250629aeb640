package com.quavatro.ingkee.autotrack.monitor.biz;

import android.app.Activity;

/**
 * Holds the tracking agent the monitors tell of each Activity's lifecycle; the agent in place does nothing with it.
 */
public class TrackAgentManager {
    private static final TrackAgentManager sInstance = new TrackAgentManager();

    private final TrackAgent mAgent = new TrackAgent();

    private TrackAgentManager() {
    }

    public static TrackAgentManager getInstance() {
        return sInstance;
    }

    public TrackAgent getAgent() {
        return mAgent;
    }

    public static class TrackAgent {
        public void onActivityCreate(Activity activity) {
        }

        public void onActivityResume(Activity activity) {
        }

        public void onActivityPause(Activity activity) {
        }

        public void onActivityDestroy(Activity activity) {
        }
    }
}
