package com.quavatro.ingkee.autotrack.utils;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Method;

public class AopUtil {

    /** Whether a hooked event on view is not to be tracked: there is no view to track. */
    public static boolean isViewIgnored(View view) {
        return view == null;
    }

    /** The Activity a Fragment (android.app or androidx) is attached to, null when none. */
    public static Activity getActivityFromFragment(Object fragment) {
        if (fragment == null) {
            return null;
        }
        try {
            Method getActivity = fragment.getClass().getMethod("getActivity");
            Object activity = getActivity.invoke(fragment);
            return activity instanceof Activity ? (Activity) activity : null;
        } catch (Exception e) {
            return null;
        }
    }
}
