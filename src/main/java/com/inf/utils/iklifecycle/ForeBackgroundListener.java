package com.inf.utils.iklifecycle;

/** Told on the main thread when the app's first activity starts and when its last one stops. */
public interface ForeBackgroundListener {
    void onForeground();

    void onBackground();
}
