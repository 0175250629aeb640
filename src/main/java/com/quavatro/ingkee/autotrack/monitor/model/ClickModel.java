package com.quavatro.ingkee.autotrack.monitor.model;

/**
 * A click: when (ms) and the path of the view clicked.
 */
public class ClickModel {
    public long clickTime;

    public String simplePath;
}
