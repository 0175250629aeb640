package com.quavatro.ingkee.autotrack.monitor.model;

/**
 * A page (an Activity or a dialog) while shown: its class name, when it was shown and left (ms), and how long it
 * stayed. Two models are equal only when they are the same object.
 */
public class PageModel {
    public String pageName;

    public long startTime;

    public long endTime;

    public long stayTime;

    @Override
    public String toString() {
        return "PageModel{pageName='" + pageName + "', startTime=" + startTime + ", endTime=" + endTime
                + ", stayTime=" + stayTime + "}";
    }
}
