package com.quavatro.ingkee.autotrack;

public class AutoTrackConstants {
    /** Set from the config at init; the auto-track log is written only while true. */
    public static boolean isDebug = false;
}
