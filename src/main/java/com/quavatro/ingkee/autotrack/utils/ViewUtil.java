package com.quavatro.ingkee.autotrack.utils;

import android.view.View;

public class ViewUtil {

    /**
     * Whether a click is the user's: a touch leaves the view pressed until its click has run, while a click made in
     * code (performClick) finds it unpressed.
     */
    public static boolean isTrackEvent(View view, boolean isPressed) {
        return view != null && isPressed;
    }
}
