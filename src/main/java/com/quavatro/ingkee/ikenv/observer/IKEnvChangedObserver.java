package com.quavatro.ingkee.ikenv.observer;

import com.quavatro.ingkee.ikenv.environment.IKEnvironment;

/** Told after IKEnv.switchEnv has made another environment the current one. */
public interface IKEnvChangedObserver {
    void onEnvChanged(IKEnvironment env);
}
