package com.wellara.core.component;

import android.app.Application;
import android.content.Context;

/** A part of the app that IKFramework starts with the Application, lower priority first. */
public interface Component {

    void beforeAppCreate(Application application);

    short getPriority();

    default void attachBaseContext(Context base) {
    }
}
