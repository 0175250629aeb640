/*
 * Receives static callbacks for clicks, long clicks, list items, radio controls, tabs, menu items
 * and expandable lists, and forwards fragment and dialog lifecycle calls. Click-style hooks screen
 * each event in the same order: null checks, then AopUtil.isViewIgnored, then
 * InkeAutoTrackUtils.isDoubleClick (or isDeBounceTrack for menu items). Only a view that passes
 * all of these reaches track, which logs it and hands it to TrackIntegrator's click interceptor
 * manager. Fragment and dialog hooks apply no checks of their own and pass their arguments
 * straight to FragmentTracker and DialogTracker.
 */
package com.quavatro.ingkee.autotrack;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;

import com.quavatro.ingkee.autotrack.monitor.biz.TrackIntegrator;
import com.quavatro.ingkee.autotrack.utils.AopUtil;
import com.quavatro.ingkee.autotrack.utils.AutoTrackLogger;
import com.quavatro.ingkee.autotrack.utils.ViewUtil;
import com.quavatro.ingkee.autotrack.utils.WindowHelper;

/**
 * 接收字节码Track调用的统一入口
 */
public class ASMTracker {
    private static final String TAG = "ASMTracker";
    /**
     * Every tracked event funnels through here. No filtering happens in this method, so callers
     * must screen events before calling it.
     */
    private static void track(View view) {
        AutoTrackLogger.i(TAG, "track:" + view);
        TrackIntegrator.getInstance().getClickInterceptorManager().handleOnClick(view);
    }

    //HIGN AUTOTRACK OnClickListener start
    public static void trackViewOnClick(View view) {
        // The pressed state is sampled at call time. A null view yields false, and the overload
        // then returns on its own null check.
        trackViewOnClick(view, view != null && view.isPressed());
    }

    /**
     * isPressed goes through to ViewUtil.isTrackEvent, so callers that already know the press
     * state can supply it instead of having it read from the view.
     */
    public static void trackViewOnClick(View view, boolean isPressed) {
        if (view == null) return;
        if (AopUtil.isViewIgnored(view)) return;
        if (InkeAutoTrackUtils.isDoubleClick(view)) return;

        boolean isTrackEvent = ViewUtil.isTrackEvent(view, isPressed);
        if (!isTrackEvent) return;
        track(view);
    }

    public static void trackViewOnLongClick(View view) {
        if (view == null) return;
        if (AopUtil.isViewIgnored(view)) return;
        // Same filters as a click but without ViewUtil.isTrackEvent, so a long click is tracked
        // whatever its pressed state.
        if (InkeAutoTrackUtils.isDoubleClick(view)) return;
        track(view);
    }
    //HIGN AUTOTRACK OnClickListener end

    //HIGN AUTOTRACK AdapterView start

    public static void trackListView(AdapterView<?> parent, View view, int position) {
        // The ignore rule is checked on the adapter view, while the double-click check and
        // tracking use the clicked row, so ignoring a list suppresses all of its rows.
        if (AopUtil.isViewIgnored(parent)) return;
        if (InkeAutoTrackUtils.isDoubleClick(view)) return;
        track(view);
        AutoTrackLogger.i(TAG, "-------itemClick埋点------");
    }
    //HIGN AUTOTRACK AdapterView end

    //HIGN AUTOTRACK RadioGroup start
    public static void trackRadioGroup(RadioGroup radioGroup, int checkedId) {
        // The checked child is found by id; an id with no matching child gives null, and nothing
        // is tracked.
        View view = radioGroup.findViewById(checkedId);
        // Only a pressed child goes on. The filters run against that child, but the event is
        // recorded against the whole group.
        if (view != null && view.isPressed()) {
            if (AopUtil.isViewIgnored(view)) return;
            if (InkeAutoTrackUtils.isDoubleClick(view)) return;
            AutoTrackLogger.i(TAG, "-------trackRadioGroup onCheckedChange埋点------" + view.isPressed());
            track(radioGroup);
        }
    }
    //HIGN AUTOTRACK RadioGroup end

    //HIGN AUTOTRACK RadioButton start

    /**
     * 埋点--trackRadioButton
     *
     * @param isChecked
     */
    public static void trackRadioButton(CompoundButton button, boolean isChecked) {
        AutoTrackLogger.i(TAG, "-------trackRadioButton onCheckedChange埋点------" + isChecked);
        // Only the change to checked is tracked; unchecking returns right after the log line.
        if (button == null || !isChecked) return;
        if (AopUtil.isViewIgnored(button)) return;
        if (InkeAutoTrackUtils.isDoubleClick(button)) return;
        track(button);
    }

    //HIGN AUTOTRACK RadioButton end

    //HIGN AUTOTRACK OnTabChangeListener start


    /**
     * 埋点--trackTabHost
     *
     * @param tabName
     */
    public static void trackTabHost(String tabName) {
        AutoTrackLogger.i(TAG, "-------trackTabHost tabName 埋点------" + tabName);
        // The tab view is looked up by its name through WindowHelper, and no matching view means
        // no event.
        View tabView = WindowHelper.getClickView(tabName);
        if (tabView == null) return;
        if (AopUtil.isViewIgnored(tabView)) return;
        if (InkeAutoTrackUtils.isDoubleClick(tabView)) return;
        track(tabView);
    }
    //HIGN AUTOTRACK OnTabChangeListener end

    //HIGN AUTOTRACK  tabLayout start

    public static void trackTabLayoutSelected(Object tabLayout, Object tab) {
    }

    //HIGN AUTOTRACK  tabLayout end

    //HIGN AUTOTRACK MenuItem start

    public static void trackMenuItem(MenuItem menuItem) {
        // Delegates with a null first argument.
        trackMenuItem(null, menuItem);
    }

    public static void trackMenuItem(Object object, MenuItem menuItem) {
        AutoTrackLogger.i(TAG, "-------trackMenuItem menuItem 埋点------" + menuItem);
        if (menuItem == null) return;
        try {
            // Menu items are screened by isDeBounceTrack on the item itself rather than
            // isDoubleClick on a view, and they skip the isViewIgnored check.
            boolean deBounceTrack = InkeAutoTrackUtils.isDeBounceTrack(menuItem);
            if (deBounceTrack) return;
            View menuItemView = WindowHelper.getClickView(menuItem);
            if (menuItemView != null) {
                track(menuItemView);
            }
        } catch (Exception exception) {
            AutoTrackLogger.printStackTrace(exception);
        }
    }
    //HIGN AUTOTRACK MenuItem end

    //HIGN AUTOTRACK Dialog start

    public static void trackDialog(DialogInterface dialog, int which) {
        AutoTrackLogger.i(TAG, "-------trackDialog dialogInterface 埋点------" + dialog);
    }

    //HIGN AUTOTRACK Dialog end

    //HIGN AUTOTRACK ExpandableListView start
    public static void trackExpandableListViewOnGroupClick(ExpandableListView parent, View view, int groupPosition) {
        // The ignore rule applies to the list, while the double-click check and tracking use the
        // clicked group row.
        if (parent == null || view == null) return;
        if (AopUtil.isViewIgnored(parent)) return;
        if (InkeAutoTrackUtils.isDoubleClick(view)) return;
        AutoTrackLogger.i(TAG, "-------itemClick埋点------");
        track(view);
    }

    public static void trackExpandableListViewOnChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition) {
        AutoTrackLogger.i(TAG, "-------itemClick埋点------");
        if (parent == null || view == null) return;
        // Unlike the group-click hook, this one also returns when the list has no context, and it
        // logs before running its checks.
        if (parent.getContext() == null) return;
        if (AopUtil.isViewIgnored(parent)) return;
        if (InkeAutoTrackUtils.isDoubleClick(view)) return;
        track(view);
    }
    //HIGN AUTOTRACK ExpandableListView end


    //HIGN AUTOTRACK Fragment start
    public static void onFragmentViewCreated(Object fragment, View view, Bundle savedInstanceState) {
        // Fragment hooks pass through unchanged; any filtering happens inside FragmentTracker.
        FragmentTracker.onFragmentViewCreated(fragment, view, savedInstanceState);
    }

    public static void trackFragmentPause(Object fragment) {
        FragmentTracker.trackFragmentPause(fragment);
    }

    public static void trackFragmentResume(Object fragment) {
        FragmentTracker.trackFragmentResume(fragment);
    }

    public static void trackSetUserVisibleHint(Object fragment, boolean isVisibleToUser) {
        FragmentTracker.trackSetUserVisibleHint(fragment, isVisibleToUser);
    }

    public static void trackOnHiddenChanged(Object fragment, boolean hidden) {
        FragmentTracker.trackOnHiddenChanged(fragment, hidden);
    }
    //HIGN AUTOTRACK Fragment end

    //HIGN AUTOTRACK DialogFragment start
    public static void trackDialogShow(Object dialog) {
        // Show and dismiss hooks, for both plain dialogs and dialog fragments, delegate straight
        // to DialogTracker.
        DialogTracker.trackDialogShow(dialog);
    }

    public static void trackDialogDismiss(Object dialog) {
        DialogTracker.trackDialogDismiss(dialog);
    }

    public static void trackDialogFragmentShow(Object dialogFragment) {
        DialogTracker.trackDialogFragmentShow(dialogFragment);
    }

    public static void trackDialogFragmentDismiss(Object dialogFragment) {
        DialogTracker.trackDialogFragmentDismiss(dialogFragment);
    }
    //HIGN AUTOTRACK DialogFragment end

    //抽屉
    public static void trackDrawerOpened(View view) {
        AutoTrackLogger.i(TAG, "---trackDrawerOpened--" + " not implement" + view.getClass().getName());
    }

    //抽屉被关闭
    public static void trackDrawerClosed(View view) {
        AutoTrackLogger.i(TAG, "---trackDrawerClosed--" + "，not implement" + view.getClass().getName());
    }

}
