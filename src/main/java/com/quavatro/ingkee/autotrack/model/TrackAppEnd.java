package com.quavatro.ingkee.autotrack.model;

/**
 * Event app_end: the time (ms) the app went to the background.
 */
public class TrackAppEnd {
    public String end_time;
}
