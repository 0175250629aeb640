package com.quavatro.ingkee.autotrack;

/**
 * What the app hands {@link AutoTrackManager#initAutoTrack}.
 */
public class AutoTrackConfig {
    /** Turns on the auto-track log. */
    public boolean debuggable;

    /** The business the automatic events are sent for; may be empty. */
    public String biz;

    /** The app's id, carried in the source info. */
    public String appid;

    /** Where the upload filter (upload_event patterns) is fetched; empty: no filter, everything is sent. */
    public String configUrl;

    @Override
    public String toString() {
        return "AutoTrackConfig{debuggable=" + debuggable + ", biz='" + biz + "', appid='" + appid
                + "', configUrl='" + configUrl + "'}";
    }
}
