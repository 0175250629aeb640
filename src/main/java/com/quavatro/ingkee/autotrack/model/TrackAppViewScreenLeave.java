package com.quavatro.ingkee.autotrack.model;

/**
 * Event app_view_screen_leave: the page left and when (ms).
 */
public class TrackAppViewScreenLeave {
    public String screen_name;

    public String leave_screen_time;

    @Override
    public String toString() {
        return "TrackAppViewScreenLeave{screen_name='" + screen_name
                + "', leave_screen_time='" + leave_screen_time + "'}";
    }
}
