package com.quavatro.ingkee.autotrack.monitor.biz;

import android.view.View;

import com.quavatro.ingkee.autotrack.monitor.api.BehaviorMonitor;
import com.quavatro.ingkee.autotrack.monitor.manager.PageManager;
import com.quavatro.ingkee.autotrack.monitor.model.BehaviorModel;
import com.quavatro.ingkee.autotrack.monitor.model.ClickModel;
import com.quavatro.ingkee.autotrack.monitor.model.PageModel;

/**
 * Turns the clicks the click interceptor manager hands on into click models for the monitor's click listener, and
 * answers the user's behaviour now (the page on screen).
 */
public class BehaviorInfoManager {
    /** The event code of a click. */
    public static final int CLICK_EVENT = 1;

    private static final BehaviorInfoManager sInstance = new BehaviorInfoManager();

    private volatile BehaviorMonitor.ClickEventListener mClickEventListener;

    private BehaviorInfoManager() {
    }

    public static BehaviorInfoManager getInstance() {
        return sInstance;
    }

    public void setOnClickListener(BehaviorMonitor.ClickEventListener clickEventListener) {
        mClickEventListener = clickEventListener;
    }

    /** A user's click on view: told to the click listener with the time and the view's path. */
    public void onClick(View view) {
        BehaviorMonitor.ClickEventListener listener = mClickEventListener;
        if (listener == null) {
            return;
        }
        ClickModel clickModel = new ClickModel();
        clickModel.clickTime = System.currentTimeMillis();
        clickModel.simplePath = XPathFinder.getXpath(view);
        listener.onClickEvent(clickModel, CLICK_EVENT);
    }

    /** The page on screen (an open dialog before its Activity), null when there is none. */
    public BehaviorModel getCurBehaviorModel() {
        PageModel pageModel = PageManager.getInstance().getCurrentPageModel();
        if (pageModel == null) {
            return null;
        }
        BehaviorModel behaviorModel = new BehaviorModel();
        behaviorModel.pageModel = pageModel;
        return behaviorModel;
    }
}
