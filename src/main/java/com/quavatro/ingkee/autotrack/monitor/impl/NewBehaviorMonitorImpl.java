/*
 * Turns activity and dialog lifecycle callbacks into timed page open and close events and reports
 * foreground and background changes, keeping page models in PageManager instead of fields.
 * startMonitor registers callbacks with ActivityHelper and DialogHelper under MONITOR_NAME, and
 * stopMonitor unregisters them. Each resumed activity's model is stored under its toString() key,
 * read back on pause to fill in its times, and removed on destroy. Dialog models are added to
 * PageManager on show and removed on dismiss, and PageViewManager records which dialogs belong to
 * the last resumed activity so they are closed on pause and reopened on resume. getPageInfo
 * returns PageManager's current child model, else its current page model.
 */
package com.quavatro.ingkee.autotrack.monitor.impl;

import android.app.Activity;

import com.quavatro.ingkee.autotrack.monitor.api.BehaviorMonitor;
import com.quavatro.ingkee.autotrack.monitor.biz.BehaviorInfoManager;
import com.quavatro.ingkee.autotrack.monitor.biz.TrackAgentManager;
import com.quavatro.ingkee.autotrack.monitor.biz.TrackIntegrator;
import com.quavatro.ingkee.autotrack.monitor.manager.PageManager;
import com.quavatro.ingkee.autotrack.monitor.manager.PageViewManager;
import com.quavatro.ingkee.autotrack.monitor.model.BehaviorModel;
import com.quavatro.ingkee.autotrack.monitor.model.PageModel;
import com.quavatro.ingkee.autotrack.monitor.utils.ActivityCollections;
import com.quavatro.ingkee.autotrack.monitor.utils.ActivityHelper;
import com.quavatro.ingkee.autotrack.monitor.utils.DialogHelper;
import com.quavatro.ingkee.tracker.utils.CollectionUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class NewBehaviorMonitorImpl implements BehaviorMonitor {

    /**
     * startMonitor sets mBehaviorListener and setExtBehaviorListener sets mExtBehaviorListener;
     * notifyPageEvent calls each one that is non-null, and stopMonitor clears both.
     */
    private BehaviorMonitor.BehaviorListener mBehaviorListener, mExtBehaviorListener;

    public NewBehaviorMonitorImpl() {

    }

    private static final String MONITOR_NAME = "monitor_behavior";
    /**
     * Weak so the activity is not kept alive here; it is the owner recorded for dialogs shown
     * later.
     */
    private WeakReference<Activity> currentActivity;

    @Override
    public void stopMonitor() {
        ActivityHelper.getInstance().unRegisterLifeCallback(MONITOR_NAME);
        DialogHelper.getInstance().unRegisterLifeCallback(MONITOR_NAME);
        mBehaviorListener = null;
        mExtBehaviorListener = null;
    }

    @Override
    public void startMonitor(final BehaviorListener behaviorListener,
            final PageOpenListener pageOpenListener,
            final PageCloseListener pageCloseListener,
            final ClickEventListener clickEventListener,
            final AppBackgroundListener appBackgroundListener) {
        // Only this listener is stored; the others are captured by the callbacks below and used
        // until stopMonitor unregisters them.
        mBehaviorListener = behaviorListener;

        BehaviorInfoManager.getInstance().setOnClickListener(clickEventListener);

        // 页面生命周期监听
        ActivityHelper.getInstance().registerLifeCallback(MONITOR_NAME, new ActivityHelper.ActivityLifeCallback() {

            @Override
            public void onActivityCreate(Activity activity) {
                // 管理
                ActivityCollections.getInstance().recordActivity(activity);
                TrackAgentManager.getInstance().getAgent().onActivityCreate(activity);
            }

            @Override
            public void onActivityStart(Activity activity) {
                // The count comes from ActivityHelper and is not changed here; the foreground
                // event fires only when it reads zero or less at this callback.
                if (ActivityHelper.foregroundCount <= 0) {
                    ActivityHelper.getInstance().setBackground(false);
                    if (appBackgroundListener != null) {
                        appBackgroundListener.onAppBackground(false);
                    }
                }
            }

            @Override
            public void onActivityResume(Activity activity) {
                currentActivity = new WeakReference<>(activity);
                TrackAgentManager.getInstance().getAgent().onActivityResume(activity);

                // 最后一个页面
                PageModel lastActivityPageModel = PageManager.getInstance().getCurrentPageModel();
                // 当前页面
                PageModel curActivityPageModel = new PageModel();
                curActivityPageModel.pageName = activity.getClass().getName();
                curActivityPageModel.startTime = System.currentTimeMillis();
                if (pageOpenListener != null) {
                    pageOpenListener.onPageOpenEvent(curActivityPageModel, lastActivityPageModel);
                }

                // Stored after the open event; pause and destroy look it up with the same
                // activity.toString() key.
                PageManager.getInstance().addPageModel(activity.toString(), curActivityPageModel);

                // show
                openChildPage(activity, pageOpenListener);
            }

            @Override
            public void onActivityPause(Activity activity) {
                // dismiss
                closeChildPage(activity, pageCloseListener);

                TrackAgentManager.getInstance().getAgent().onActivityPause(activity);

                // This closes the model stored under this activity's key. Pause leaves the model
                // stored; it is removed only on destroy.
                PageModel pageModel = PageManager.getInstance().getActivityPageModel(activity.toString());
                // Example: startTime 2000 and endTime 2600 give stayTime 600 ms. Without a close
                // listener the times are not filled in.
                if (pageCloseListener != null && pageModel != null) {
                    pageModel.endTime = System.currentTimeMillis();
                    pageModel.stayTime = pageModel.endTime - pageModel.startTime;
                    pageCloseListener.onPageCloseEvent(pageModel);
                }

            }

            @Override
            public void onActivityStop(Activity activity) {
                if (currentActivity != null && activity == currentActivity.get()) {
                    currentActivity.clear();
                }
                // Reads ActivityHelper's shared count; nothing in this class decrements it.
                if (ActivityHelper.foregroundCount <= 0) {
                    ActivityHelper.getInstance().setBackground(true);
                    if (appBackgroundListener != null) {
                        appBackgroundListener.onAppBackground(true);
                    }
                }
            }

            @Override
            public void onActivityDestroy(Activity activity) {
                // Dialog records go first, then the stored page model, before the agent is told.
                clearChildPage(activity);

                PageManager.getInstance().removePageModel(activity.toString());
                TrackAgentManager.getInstance().getAgent().onActivityDestroy(activity);
                // ActivityCollections removal is keyed by class name, unlike PageManager's
                // toString() key.
                ActivityCollections.getInstance().removeActivity(activity.getClass().getName());
            }
        });

        DialogHelper.getInstance().registerLifeCallback(MONITOR_NAME, new DialogHelper.DialogLifeCallback() {
            @Override
            public void onDialogShow(Object dialogObject) {
                // 管理
                showChildPage(dialogObject, pageOpenListener);
                if (currentActivity != null) {
                    // currentActivity.get() can be null once cleared on stop; it is passed as is.
                    PageViewManager.getInstance().addChildPage(currentActivity.get(), dialogObject);
                }
            }

            @Override
            public void onDialogDismiss(Object dialogObject) {
                // 管理
                dismissChildPage(dialogObject, pageCloseListener);
                if (currentActivity != null) {
                    PageViewManager.getInstance().removeChildPage(currentActivity.get(), dialogObject);
                }
            }
        });
    }

    private void openChildPage(Activity activity, PageOpenListener pageOpenListener) {
        // Entries are weak; collected dialogs are skipped.
        List<WeakReference<Object>> list = PageViewManager.getInstance().getChildPage(activity);
        if (!CollectionUtils.isEmpty(list)) {
            for (WeakReference<Object> childPage : list) {
                Object object = childPage.get();
                if (object != null) {
                    showChildPage(object, pageOpenListener);
                }
            }
        }
    }

    private void closeChildPage(Activity activity, PageCloseListener pageCloseListener) {
        List<WeakReference<Object>> list = PageViewManager.getInstance().getChildPage(activity);
        if (!CollectionUtils.isEmpty(list)) {
            for (WeakReference<Object> childPage : list) {
                Object object = childPage.get();
                if (object != null) {
                    dismissChildPage(object, pageCloseListener);
                }

            }
        }
    }

    private void clearChildPage(Activity activity) {
        PageViewManager.getInstance().clearChildPage(activity);
    }

    private void showChildPage(Object dialogObject, PageOpenListener pageOpenListener) {
        TrackIntegrator.getInstance().dialogShow(dialogObject);
        // Parent is the open child page if any, else the activity. Example: dialog D1 over
        // activity A gets A; dialog D2 shown while D1 is open gets D1.
        PageModel lastChildPageModel = PageManager.getInstance().getCurrentChildPageModel();
        if (lastChildPageModel == null) {
            lastChildPageModel = PageManager.getInstance().getCurrentActivityPageValue();
        }
        PageModel curChildPageModel = new PageModel();
        curChildPageModel.pageName = dialogObject.getClass().getName();
        curChildPageModel.startTime = System.currentTimeMillis();
        if (pageOpenListener != null) {
            pageOpenListener.onPageOpenEvent(curChildPageModel, lastChildPageModel);
        }
        // Added after the open event, so it becomes the parent for the next dialog.
        PageManager.getInstance().addChildPageModel(curChildPageModel);
    }

    private void dismissChildPage(Object dialogObject, PageCloseListener pageCloseListener) {
        TrackIntegrator.getInstance().dialogDismiss(dialogObject);
        // Closes PageManager's current child model, which need not be the one created for
        // dialogObject.
        PageModel curChildPageModel = PageManager.getInstance().getCurrentChildPageModel();
        if (pageCloseListener != null && curChildPageModel != null) {
            curChildPageModel.endTime = System.currentTimeMillis();
            curChildPageModel.stayTime = curChildPageModel.endTime - curChildPageModel.startTime;
            pageCloseListener.onPageCloseEvent(curChildPageModel);
        }
        // Called even when the model is null or no close listener is set.
        PageManager.getInstance().removeCurrentChildPageModel(curChildPageModel);
    }

    @Override
    public void setExtBehaviorListener(BehaviorListener behaviorListener) {
        mExtBehaviorListener = behaviorListener;
    }

    @Override
    public void notifyPageEvent(BehaviorModel behaviorModel) {
        if (mBehaviorListener != null) {
            mBehaviorListener.onBehaviorChange(behaviorModel);
        }

        if (mExtBehaviorListener != null) {
            mExtBehaviorListener.onBehaviorChange(behaviorModel);
        }
    }

    @Override
    public PageModel getPageInfo() {
        // An open child page takes precedence over the activity page.
        PageModel curChildPageModel = PageManager.getInstance().getCurrentChildPageModel();
        if (curChildPageModel == null) {
            curChildPageModel = PageManager.getInstance().getCurrentPageModel();
        }
        return curChildPageModel;
    }
}
