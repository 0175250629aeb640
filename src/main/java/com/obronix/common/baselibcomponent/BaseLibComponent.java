/*
 * Startup hook that hands the Application to NvwaGlobalContext before app creation, so
 * LiveCommonStorage can later open its preferences; it reports priority 1800.
 */
package com.obronix.common.baselibcomponent;

import android.app.Application;
import android.content.Context;

import com.wellara.core.component.Component;
import com.obronix.common.baselibcomponent.util.NvwaGlobalContext;

public class BaseLibComponent implements Component {
    @Override
    public void beforeAppCreate(Application application) {
        NvwaGlobalContext.setAppContext(application);
    }

    @Override
    public short getPriority() {
        return 1800;
    }

    @Override
    public void attachBaseContext(Context base) {

    }
}
