/*
 * Two time-based filters for repeated events. isDoubleClick keeps the last accepted click time as
 * a String tag on the view itself and flags clicks less than 300 ms apart. isDeBounceTrack keeps
 * timestamps per hashCode in a static map and flags repeats less than 500 ms apart.
 */
package com.quavatro.ingkee.autotrack;

import android.text.TextUtils;
import android.view.View;

import com.quavatro.ingkee.autotrack.utils.AutoTrackLogger;

import java.util.HashMap;

public class InkeAutoTrackUtils {

    private static HashMap<Integer, Long> eventTimestamp = new HashMap<>();

    /**
     * 连续两次点击是否相隔太短
     */
    public static boolean isDoubleClick(View view) {
        if (view == null) {
            return false;
        }
        try {
            long cur = System.currentTimeMillis();
            // Rejected clicks do not update the tag, so the window counts from the last accepted
            // click: clicks at 0, 200 and 400 ms return false, true and false. A tag that cannot
            // be cast or parsed is logged and treated as not a double click.
            String lastClickTime = (String) view.getTag(R.id.auto_track_tag_view_onclick_timestamp);
            if (!TextUtils.isEmpty(lastClickTime) && cur - Long.parseLong(lastClickTime) < 300) {
                // 如果短期内多次触发view的click事件,则忽略记录此次行为
                return true;
            }
            view.setTag(R.id.auto_track_tag_view_onclick_timestamp, String.valueOf(cur));
        } catch (Exception e) {
            AutoTrackLogger.i("AutoTrack", "isDoubleClick:" + e.getMessage());
        }
        return false;
    }

    public static boolean isDeBounceTrack(Object track) {
        long curr = System.currentTimeMillis();
        // Every call records the time, debounced or not, so events arriving every 400 ms stay
        // debounced indefinitely. Objects with equal hashCode share one entry, and a null track
        // throws.
        Long last = eventTimestamp.get(track.hashCode());
        boolean debounce = last != null && curr - last < 500;
        eventTimestamp.put(track.hashCode(), curr);
        return debounce;
    }
}
