/*
 * Tracks which activity page and which child page inside it count as current, so callers can look
 * up the PageModel for the page on screen. Activity models sit in an insertion-ordered map whose
 * last entry is the current activity. Child models sit in per-activity lists whose last element is
 * the current child. getCurrentPageModel combines the two: the current activity's newest child
 * wins, else the activity's own model. Child adds and removals always go to whichever activity is
 * current at call time, so activity entries must be added before their children.
 */
package com.quavatro.ingkee.autotrack.monitor.manager;

import android.text.TextUtils;

import com.quavatro.ingkee.autotrack.monitor.model.PageModel;
import com.quavatro.ingkee.autotrack.utils.AutoTrackLogger;
import com.quavatro.ingkee.tracker.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PageManager {
    private static final String TAG = "PageManager";

    private static volatile PageManager instance;

    /**
     * Double-checked locking: the volatile read skips the lock once the instance exists, and the
     * second null check inside the lock stops two threads that both saw null from each creating
     * one.
     */
    public static PageManager getInstance() {
        if (instance == null) {
            synchronized (PageManager.class) {
                if (instance == null) {
                    instance = new PageManager();
                }
            }
        }
        return instance;
    }


    /**
     * Activity 页面保存
     */
    private final LinkedHashMap<String, PageModel> mActivityPageMap = new LinkedHashMap<>();

    /**
     * A null or empty name is ignored, but a null model is stored as given.
     */
    public void addPageModel(String activityName, PageModel pageModel) {
        if (TextUtils.isEmpty(activityName)) {
            return;
        }
        // An existing name is removed first so that it moves to the end. After adding A, then B,
        // then A again, A is current.
        mActivityPageMap.remove(activityName);
        mActivityPageMap.put(activityName, pageModel);
    }

    public void removePageModel(String activityName) {
        if (TextUtils.isEmpty(activityName)) {
            return;
        }
        // Removing an activity also drops its child list, so a later activity added under the same
        // name starts with no children.
        mChildPageMap.remove(activityName);
        mActivityPageMap.remove(activityName);
    }

    public PageModel getActivityPageModel(String activityName) {
        return mActivityPageMap.get(activityName);
    }

    /**
     * Walks every entry and keeps the last one, because LinkedHashMap gives no direct access to
     * its tail here; after adding A then B this returns B's model, and on an empty map it returns
     * null.
     */
    public PageModel getCurrentActivityPageValue() {
        if (mActivityPageMap.size() < 1) {
            return null;
        }
        Map.Entry<String, PageModel> entry = null;
        for (Map.Entry<String, PageModel> pageModelEntry : mActivityPageMap.entrySet()) {
            entry = pageModelEntry;
        }
        return entry.getValue();
    }

    /**
     * Same walk as getCurrentActivityPageValue, returning the name instead; the child methods use
     * this name to pick the current activity.
     */
    public String getCurrentActivityPageKey() {
        if (mActivityPageMap.size() < 1) {
            return null;
        }

        Map.Entry<String, PageModel> entry = null;
        for (Map.Entry<String, PageModel> pageModelEntry : mActivityPageMap.entrySet()) {
            entry = pageModelEntry;
        }
        return entry.getKey();
    }

    /**
     * 获取当前页面数据
     */
    public PageModel getCurrentPageModel() {
        // With no activity there is no current name, so neither lookup below could find anything.
        if (mActivityPageMap.size() < 1) {
            return null;
        }
        // Example: current activity A with children F1 then F2 yields F2; if A has no children
        // left, A's own model is returned.
        PageModel pageModel = getCurrentChildPageModel();
        if (pageModel == null)
            pageModel = getCurrentActivityPageValue();
        AutoTrackLogger.i(TAG, "getCurrentPageModel:" + pageModel);
        return pageModel;
    }


    /**
     * Fragment 保存
     */
    private final HashMap<String, List<PageModel>> mChildPageMap = new HashMap<>();

    /**
     * With no activity recorded the name is null and the private overload returns without storing
     * the child.
     */
    public void addChildPageModel(PageModel pageModel) {
        String activityName = getCurrentActivityPageKey();
        addChildPageModel(activityName, pageModel);
    }

    private void addChildPageModel(String activityName, PageModel pageModel) {
        if (TextUtils.isEmpty(activityName)) {
            return;
        }
        List<PageModel> list = mChildPageMap.get(activityName);
        if (list == null) {
            list = new ArrayList<>();
        } else {
            // Duplicates are found with equals; a model already in the list is neither added again
            // nor moved to the end, so it does not become current.
            if (list.contains(pageModel)) {
                return;
            }
        }
        list.add(pageModel);
        // Needed for a newly made list; for an existing list it stores the same object again.
        mChildPageMap.put(activityName, list);
    }

    private void removeChildPageModel(String activityName, PageModel pageModel) {
        if (TextUtils.isEmpty(activityName)) {
            return;
        }
        List<PageModel> list = mChildPageMap.get(activityName);
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        list.remove(pageModel);
        // List.remove drops only the first equal element, and the list stays in the map even when
        // it becomes empty.
        mChildPageMap.put(activityName, list);
    }

    public void removeCurrentChildPageModel(PageModel pageModel) {
        // Only the current activity's list is searched, so a child added under an earlier activity
        // stays listed once another activity has become current.
        removeChildPageModel(getCurrentActivityPageKey(), pageModel);
    }

    public PageModel getCurrentChildPageModel() {
        String activityName = getCurrentActivityPageKey();

        if (activityName == null) {
            return null;
        }
        List<PageModel> list = mChildPageMap.get(activityName);
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        if (list.size() < 1) {
            return null;
        }
        // The last added child is current: after adding F1 and F2, F2 is returned; after removing
        // F2, F1.
        return list.get(list.size() - 1);
    }

    /**
     * Same lookup as getCurrentChildPageModel but for a named activity instead of the current one.
     */
    public PageModel getActivityCurrentChildPageModel(String activityName) {
        if (activityName == null) {
            return null;
        }
        List<PageModel> list = mChildPageMap.get(activityName);
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        if (list.size() < 1) {
            return null;
        }
        return list.get(list.size() - 1);
    }


}
