package com.quavatro.ingkee.autotrack.model;

/**
 * Event app_end: the time (ms) the app went to the background.
 */
public class TrackAppEnd {
    public String end_time;

    @Override
    public String toString() {
        return "TrackAppEnd{end_time='" + end_time + "'}";
    }
}
