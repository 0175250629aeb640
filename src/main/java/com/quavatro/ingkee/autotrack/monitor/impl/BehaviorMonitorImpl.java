/*
 * Turns activity and dialog lifecycle callbacks into timed page open and close events, and reports
 * when the app moves between foreground and background. startMonitor registers one activity
 * callback with ActivityHelper and one dialog callback with DialogHelper under MONITOR_NAME, and
 * stopMonitor unregisters both. Page state lives in instance fields: the current and previous
 * activity models, a single current child model and a weak reference to the last resumed activity.
 * Dialogs are recorded per activity in PageViewManager, so pausing an activity closes its dialogs
 * as child pages and resuming it reports them as opened again. getPageInfo returns the child model
 * while one is open, else the activity model.
 */
package com.quavatro.ingkee.autotrack.monitor.impl;

import android.app.Activity;

import com.quavatro.ingkee.autotrack.monitor.api.BehaviorMonitor;
import com.quavatro.ingkee.autotrack.monitor.biz.BehaviorInfoManager;
import com.quavatro.ingkee.autotrack.monitor.biz.TrackAgentManager;
import com.quavatro.ingkee.autotrack.monitor.biz.TrackIntegrator;
import com.quavatro.ingkee.autotrack.monitor.manager.PageViewManager;
import com.quavatro.ingkee.autotrack.monitor.model.BehaviorModel;
import com.quavatro.ingkee.autotrack.monitor.model.PageModel;
import com.quavatro.ingkee.autotrack.monitor.utils.ActivityCollections;
import com.quavatro.ingkee.autotrack.monitor.utils.ActivityHelper;
import com.quavatro.ingkee.autotrack.monitor.utils.DialogHelper;
import com.quavatro.ingkee.tracker.utils.CollectionUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 用户行为
 */
public class BehaviorMonitorImpl implements BehaviorMonitor {

    /**
     * startMonitor sets mBehaviorListener and setExtBehaviorListener sets mExtBehaviorListener;
     * notifyPageEvent calls each one that is non-null, and stopMonitor clears both.
     */
    private BehaviorMonitor.BehaviorListener mBehaviorListener, mExtBehaviorListener;

    /**
     * Not cleared on pause, so it stays the parent reported for dialogs and becomes
     * lastActivityPageModel.
     */
    private PageModel curActivityPageModel = null;
    /**
     * Passed as the previous page when the next activity resumes.
     */
    private PageModel lastActivityPageModel = null;
    /**
     * Only one child model is held, so showing a second dialog replaces the first one's model.
     */
    private PageModel curChildPageModel = null;

    public BehaviorMonitorImpl() {

    }

    private static final String MONITOR_NAME = "monitor_behavior";
    /**
     * Static, so all instances share one count of started but not yet stopped activities. Example:
     * A starts (0 to 1, foreground event), B starts (1 to 2), A stops (2 to 1, no event), B stops
     * (1 to 0, background event).
     */
    private static int foregroundCount = 0;
    /**
     * Held weakly so the monitor does not keep the activity in memory; dialogs shown later are
     * attached to it.
     */
    private WeakReference<Activity> currentActivity;

    @Override
    public void stopMonitor() {
        // Uses the same MONITOR_NAME key that startMonitor registers with.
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
        // Only this listener is kept in a field; the others are captured by the anonymous
        // callbacks below and stay in use until stopMonitor unregisters them.
        mBehaviorListener = behaviorListener;

        // CLICK_EVENT 设置监听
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
                // Only the move from zero started activities counts as returning to the
                // foreground.
                if (foregroundCount <= 0) {
                    ActivityHelper.getInstance().setBackground(false);
                    if (appBackgroundListener != null) {
                        appBackgroundListener.onAppBackground(false);
                    }
                }
                foregroundCount++;
            }

            @Override
            public void onActivityResume(Activity activity) {
                currentActivity = new WeakReference<>(activity);
                TrackAgentManager.getInstance().getAgent().onActivityResume(activity);
                curActivityPageModel = new PageModel();
                curActivityPageModel.pageName = activity.getClass().getName();
                curActivityPageModel.startTime = System.currentTimeMillis();
                if (pageOpenListener != null) {
                    // Example: A resumes, then pauses, then B resumes; at A's pause
                    // lastActivityPageModel became A's model, so B is reported as opened from A.
                    pageOpenListener.onPageOpenEvent(curActivityPageModel, lastActivityPageModel);
                }

                // show
                openChildPage(activity, pageOpenListener);
            }

            @Override
            public void onActivityPause(Activity activity) {
                // dismiss
                closeChildPage(activity, pageCloseListener);

                TrackAgentManager.getInstance().getAgent().onActivityPause(activity);
                // Example: startTime 1000 and endTime 4500 give stayTime 3500 ms. Without a close
                // listener the times are not filled in.
                if (pageCloseListener != null && curActivityPageModel != null) {
                    curActivityPageModel.endTime = System.currentTimeMillis();
                    curActivityPageModel.stayTime = curActivityPageModel.endTime - curActivityPageModel.startTime;
                    pageCloseListener.onPageCloseEvent(curActivityPageModel);
                }

                // Set whether or not the model was closed above.
                lastActivityPageModel = curActivityPageModel;
            }

            @Override
            public void onActivityStop(Activity activity) {
                // Cleared only if the stopping activity is the one last resumed, since the
                // previous activity's stop can arrive after the next one's resume.
                if (currentActivity != null && activity == currentActivity.get()) {
                    currentActivity.clear();
                }

                foregroundCount--;
                if (foregroundCount <= 0) {
                    ActivityHelper.getInstance().setBackground(true);
                    if (appBackgroundListener != null) {
                        appBackgroundListener.onAppBackground(true);
                    }
                }

            }

            @Override
            public void onActivityDestroy(Activity activity) {
                // The dialog records are dropped first; ActivityCollections removal is keyed by
                // class name.
                clearChildPage(activity);

                TrackAgentManager.getInstance().getAgent().onActivityDestroy(activity);
                ActivityCollections.getInstance().removeActivity(activity.getClass().getName());
            }
        });

        DialogHelper.getInstance().registerLifeCallback(MONITOR_NAME, new DialogHelper.DialogLifeCallback() {
            @Override
            public void onDialogShow(Object dialogObject) {
                // 管理
                if (currentActivity != null) {
                    // currentActivity.get() can be null once cleared on stop; it is passed as is.
                    PageViewManager.getInstance().addChildPage(currentActivity.get(), dialogObject);
                }
                // The dialog is reported with curActivityPageModel as its parent page.
                showChildPage(dialogObject, pageOpenListener);
            }

            @Override
            public void onDialogDismiss(Object dialogObject) {
                // 管理
                if (currentActivity != null) {
                    PageViewManager.getInstance().removeChildPage(currentActivity.get(), dialogObject);
                }
                dismissChildPage(dialogObject, pageCloseListener);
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
        // TrackIntegrator is told about the dialog even when no open listener is set.
        TrackIntegrator.getInstance().dialogShow(dialogObject);
        curChildPageModel = new PageModel();
        curChildPageModel.pageName = dialogObject.getClass().getName();
        curChildPageModel.startTime = System.currentTimeMillis();
        if (pageOpenListener != null) {
            pageOpenListener.onPageOpenEvent(curChildPageModel, curActivityPageModel);
        }
    }

    private void dismissChildPage(Object dialogObject, PageCloseListener pageCloseListener) {
        TrackIntegrator.getInstance().dialogDismiss(dialogObject);
        // Closes whichever child model was set last, not necessarily the one for dialogObject.
        if (pageCloseListener != null && curChildPageModel != null) {
            curChildPageModel.endTime = System.currentTimeMillis();
            curChildPageModel.stayTime = curChildPageModel.endTime - curChildPageModel.startTime;
            pageCloseListener.onPageCloseEvent(curChildPageModel);
        }
        // Nulled so a second dismiss without a new show reports nothing.
        curChildPageModel = null;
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
        // An open dialog takes precedence over the activity behind it.
        if (curChildPageModel != null) {
            return curChildPageModel;
        }
        return curActivityPageModel;
    }
}
