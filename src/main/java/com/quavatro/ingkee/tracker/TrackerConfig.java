package com.quavatro.ingkee.tracker;

/**
 * What {@link Trackers} asks of the app.
 */
public interface TrackerConfig {

    /** The user the events are sent for; "" while logged out. */
    String getUid();

    /**
     * Seconds a batched event waits before it is sent, and a failed upload before it is sent again.
     * 0 or less: batched events wait for the next event sent at once.
     */
    int getRetryInterval();

    /** The business the events of the forms without a biz belong to. */
    String getBizName();

    /** The folder where events are kept until the collector has them; null for the app's files dir. */
    String getMdPath();
}
