package com.quavatro.ingkee.autotrack.model;

/**
 * Event app_heartbeat: the time (ms), the WebView user agent and whether the CPU is 64-bit ("1"/"0").
 */
public class TrackHeartBeat {
    public String time;

    public String user_agent;

    public String is64bit;
}
