package com.quavatro.ingkee.autotrack.model;

/**
 * Event app_click: the page, the path of the view clicked, and a key id.
 */
public class TrackAppClick {
    public String screen_name;

    public String xpath;

    public String key_id;

    @Override
    public String toString() {
        return "TrackAppClick{screen_name='" + screen_name
                + "', xpath='" + xpath
                + "', key_id='" + key_id + "'}";
    }
}
