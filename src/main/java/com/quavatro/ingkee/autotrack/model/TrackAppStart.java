package com.quavatro.ingkee.autotrack.model;

/**
 * Event app_start: the time (ms); first_start "1" on the app's first start after install; mod "0" on the first start of the process, "1" on a return from the background.
 */
public class TrackAppStart {
    public String start_time;

    public String first_start;

    public String mod;
}
