/*
 * Static hooks for fragment lifecycle events. trackShow and trackHide time how long a page name
 * stays shown, using a shared map of start times. The other hooks first drop objects that
 * AutoTrackDataUtils does not treat as fragments or treats as Glide fragments, then log the event.
 * Only the hidden-change hook does more than log.
 */
package com.quavatro.ingkee.autotrack;

import android.os.Bundle;
import android.view.View;

import com.quavatro.ingkee.autotrack.utils.AutoTrackLogger;

import java.util.HashMap;

public class FragmentTracker {
    private static final String TAG = "FragmentTracker";
    /**
     * Maps a page name to its last show time in milliseconds. Each show overwrites the entry and
     * trackHide does not remove it. It is a plain HashMap, so concurrent hooks are unsynchronized.
     */
    public static final HashMap<String, Long> trackHashMap = new HashMap<>();

    public static void trackShow(String page) {
        long time = System.currentTimeMillis();
        trackHashMap.put(page, time);
    }

    public static void trackHide(String page) {
        // A hide without an earlier show logs nothing. Example: shown at 1000 ms and hidden at
        // 4500 ms logs 3500. Hiding again later measures from the same 1000 ms start, because the
        // entry stays in the map.
        Long lastTime = trackHashMap.get(page);
        if (lastTime != null && lastTime > 0) {
            AutoTrackLogger.i(TAG, page + "展示时长：" + (System.currentTimeMillis() - lastTime));
        }
    }

    public static void onFragmentViewCreated(Object object, View view, Bundle savedInstanceState) {
        if (!AutoTrackDataUtils.isFragment(object)) {
            return;
        }
        if (AutoTrackDataUtils.isGlideFragment(object)) {
            return;
        }
        AutoTrackLogger.i(TAG, "onFragmentViewCreated:" + object);
    }

    public static void trackFragmentPause(Object object) {
        if (!AutoTrackDataUtils.isFragment(object)) {
            return;
        }
        if (AutoTrackDataUtils.isGlideFragment(object)) {
            return;
        }
        AutoTrackLogger.i(TAG, "trackFragmentPause:" + object);
    }

    public static void trackFragmentResume(Object object) {
        if (!AutoTrackDataUtils.isFragment(object)) {
            return;
        }
        if (AutoTrackDataUtils.isGlideFragment(object)) {
            return;
        }
        AutoTrackLogger.i(TAG, "trackFragmentResume:" + object);
    }

    public static void trackSetUserVisibleHint(Object object, boolean isVisibleToUser) {
        if (!AutoTrackDataUtils.isFragment(object)) {
            return;
        }
        if (AutoTrackDataUtils.isGlideFragment(object)) {
            return;
        }
        AutoTrackLogger.i(TAG, "-------trackSetUserVisibleHint " + " 埋点------" + object.getClass().getName() + "==：" + isVisibleToUser);
    }

    public static void trackOnHiddenChanged(Object object, boolean hidden) {
        if (!AutoTrackDataUtils.isFragment(object)) {
            return;
        }
        if (AutoTrackDataUtils.isGlideFragment(object)) {
            return;
        }
        AutoTrackLogger.i(TAG, "---trackOnHiddenChanged1" + "埋点--" + object.getClass().getName() + "--" + hidden);
        // Unlike the other hooks, this one also calls generateFragmentKey after logging.
        AutoTrackDataUtils.generateFragmentKey(object);
    }
}
