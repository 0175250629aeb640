package com.wellara.luban.comm.push.track;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.quavatro.ingkee.tracker.Trackers;

/**
 * Tracker events of the push SDK.
 */
public class PushTrackers {

    private PushTrackers() {
    }

    /** Whether the user lets the app show notifications: event "push_switch_status", status "1" (on) or "0". */
    public static void sendPushSwitchStatus(Context context) {
        PushSwitchStatus track = new PushSwitchStatus();
        track.status = NotificationManagerCompat.from(context).areNotificationsEnabled() ? "1" : "0";
        Trackers.getInstance().sendTrackData(track, "push_switch_status", "quality", false);
    }

    static class PushSwitchStatus {
        public String status;
    }
}
