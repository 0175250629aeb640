/*
 * Keeps, per activity, the child page objects shown inside it, holding each through a
 * WeakReference so these lists do not keep them reachable. Lists are found by the string from
 * activity.toString() and keep first-add order. addChildPage appends a page once, getLastChildPage
 * gives the newest entry, removeChildPage drops entries by identity and clearChildPage discards
 * the whole list. The map is a plain HashMap with no locking.
 */
package com.quavatro.ingkee.autotrack.monitor.manager;

import android.app.Activity;

import com.quavatro.ingkee.autotrack.utils.AutoTrackLogger;
import com.quavatro.ingkee.tracker.utils.CollectionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PageViewManager {
    private static final String TAG = "ChildPageManager";
    private static volatile PageViewManager instance;

    public static PageViewManager getInstance() {
        if (instance == null) {
            synchronized (PageViewManager.class) {
                if (instance == null) {
                    instance = new PageViewManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keyed by activity.toString(), so two activities whose strings are equal share one list.
     */
    HashMap<String, List<WeakReference<Object>>> childPageMap = new HashMap<>();

    /**
     * Returns the stored list itself, so changes made by the caller change the manager's list.
     */
    public List<WeakReference<Object>> getChildPage(Activity activity) {
        if (activity == null)
            return null;
        String hashKey = activity.toString();
        return childPageMap.get(hashKey);
    }

    public void addChildPage(Activity activity, Object pageView) {
        AutoTrackLogger.i(TAG, "addChildPage:" + activity);
        if (activity == null)
            return;
        String hashKey = activity.toString();
        List<WeakReference<Object>> list = childPageMap.get(hashKey);
        // An existing but empty list is replaced by a new one; either way the list is put back in
        // the map below.
        if (CollectionUtils.isEmpty(list)) {
            list = new ArrayList<>();
        }
        // Adding an object that is already listed keeps its original position instead of moving it
        // to the end.
        if (!hasAdd(list, pageView)) {
            list.add(new WeakReference<Object>(pageView));
        }
        childPageMap.put(hashKey, list);
    }

    /**
     * 返回Activity中最后一个ChildPage的弱引用
     * 没有ChildPage时返回null
     */
    public Object getLastChildPage(Activity activity) {
        AutoTrackLogger.i(TAG, "addChildPage:" + activity);
        if (activity == null)
            return null;
        String hashKey = activity.toString();
        List<WeakReference<Object>> list = childPageMap.get(hashKey);
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        if (list.size() > 0) {
            // Returns the WeakReference element, not the page it refers to; callers must call
            // get(), which gives null once the page has been collected.
            return list.get(list.size() - 1);
        }
        return null;
    }

    public void removeChildPage(Activity activity, Object pageView) {
        AutoTrackLogger.i(TAG, "removeChildPage 开始删除:" + activity);
        if (activity == null)
            return;
        String hashKey = activity.toString();
        List<WeakReference<Object>> list = childPageMap.get(hashKey);
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        Iterator<WeakReference<Object>> iterator = list.iterator();
        while (iterator.hasNext()) {
            WeakReference<Object> weakReference = iterator.next();
            // Comparison is by identity, and every matching entry is removed; passing null matches
            // entries whose pages were already collected, so it purges those.
            if (weakReference.get() == pageView) {
                AutoTrackLogger.i(TAG, "removeChildPage:删除成功");
                iterator.remove();
            }
        }
    }

    public void clearChildPage(Activity activity) {
        AutoTrackLogger.i(TAG, "clearChildPage:" + activity);
        if (activity == null)
            return;
        String hashKey = activity.toString();
        childPageMap.remove(hashKey);
    }

    /**
     * True when any reference currently points to the same object; a cleared reference counts as
     * pointing to null.
     */
    private boolean hasAdd(List<WeakReference<Object>> weakReferenceList, Object child) {
        boolean saved = false;
        for (WeakReference item : weakReferenceList) {
            if (item.get() == child) {
                saved = true;
                break;
            }
        }
        return saved;
    }
}
