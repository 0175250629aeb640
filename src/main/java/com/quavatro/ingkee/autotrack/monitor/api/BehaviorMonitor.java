package com.quavatro.ingkee.autotrack.monitor.api;

import com.quavatro.ingkee.autotrack.monitor.model.BehaviorModel;
import com.quavatro.ingkee.autotrack.monitor.model.ClickModel;
import com.quavatro.ingkee.autotrack.monitor.model.PageModel;

/**
 * Watches the user's behaviour (pages opened and closed, clicks, the app going to and from the background) and tells
 * the listeners given at start.
 */
public interface BehaviorMonitor {

    void startMonitor(BehaviorListener behaviorListener, PageOpenListener pageOpenListener,
            PageCloseListener pageCloseListener, ClickEventListener clickEventListener,
            AppBackgroundListener appBackgroundListener);

    void stopMonitor();

    void setExtBehaviorListener(BehaviorListener behaviorListener);

    void notifyPageEvent(BehaviorModel behaviorModel);

    /** The page on screen (an open dialog before its Activity), null when none. */
    PageModel getPageInfo();

    interface BehaviorListener {
        void onBehaviorChange(BehaviorModel behaviorModel);
    }

    interface PageOpenListener {
        /** current was opened over refer (null when it is the first page). */
        void onPageOpenEvent(PageModel current, PageModel refer);
    }

    interface PageCloseListener {
        void onPageCloseEvent(PageModel pageModel);
    }

    interface ClickEventListener {
        void onClickEvent(ClickModel clickModel, int event);
    }

    interface AppBackgroundListener {
        void onAppBackground(boolean isBackground);
    }
}
