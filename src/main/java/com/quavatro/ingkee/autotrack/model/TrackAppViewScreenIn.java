package com.quavatro.ingkee.autotrack.model;

/**
 * Event app_view_screen_in: the page shown and when (ms), and the page before it.
 */
public class TrackAppViewScreenIn {
    public String screen_name;

    public String screen_time;

    public String last_screen_name;

    public String last_screen_time;

    @Override
    public String toString() {
        return "TrackAppViewScreenIn{screen_name='" + screen_name
                + "', screen_time='" + screen_time
                + "', last_screen_name='" + last_screen_name
                + "', last_screen_time='" + last_screen_time + "'}";
    }
}
