package com.quavatro.ingkee.autotrack.utils;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.quavatro.ingkee.autotrack.monitor.utils.ActivityHelper;

/**
 * Finds the view of a hooked event in the current Activity's window.
 */
public class WindowHelper {

    /** The tab view of the TabHost whose current tab is tabName, null when none. */
    public static View getClickView(String tabName) {
        TabHost tabHost = findTabHost(decorView(), tabName);
        return tabHost == null ? null : tabHost.getCurrentTabView();
    }

    /** The view that shows menuItem (its id is the item's id), null when none. */
    public static View getClickView(MenuItem menuItem) {
        View decorView = decorView();
        return decorView == null ? null : decorView.findViewById(menuItem.getItemId());
    }

    private static View decorView() {
        Activity activity = ActivityHelper.getInstance().getCurrentActivity();
        return activity == null || activity.getWindow() == null ? null : activity.getWindow().getDecorView();
    }

    private static TabHost findTabHost(View view, String tabName) {
        if (view instanceof TabHost && tabName != null && tabName.equals(((TabHost) view).getCurrentTabTag())) {
            return (TabHost) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TabHost found = findTabHost(group.getChildAt(i), tabName);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
