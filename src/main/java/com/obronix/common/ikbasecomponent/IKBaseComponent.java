/*
 * Startup component with no setup work in beforeAppCreate; it only reports priority 2100.
 */
package com.obronix.common.ikbasecomponent;

import android.app.Application;

import com.wellara.core.component.Component;

public class IKBaseComponent implements Component {
    @Override
    public void beforeAppCreate(Application application) {
    }

    @Override
    public short getPriority() {
        return 2100;
    }
}
