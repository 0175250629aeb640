package com.quavatro.ingkee.autotrack.monitor.model;

/**
 * The user's behaviour at a moment: the page on screen.
 */
public class BehaviorModel {
    public PageModel pageModel;
}
