/*
 * At startup registers PickleServiceImpl as the PickleService unless an implementation is already
 * registered, so an earlier registration wins, then stores the Application in PickleContext;
 * reports priority 1900.
 */
package com.obronix.common.pickle;

import android.app.Application;

import com.wellara.core.component.Component;
import com.wellara.core.framework.IKFramework;
import com.wellara.core.service.ServiceFactory;
import com.obronix.common.pickle.api.PickleService;
import com.obronix.common.pickle.impl.PickleServiceImpl;

/**
 * 初始化配置
 */
public class PickleComponent implements Component {

    @Override
    public void beforeAppCreate(Application application) {
        if (IKFramework.getInstance().getService(PickleService.class) == null) {
            IKFramework.getInstance().registerService(PickleService.class,
                    ServiceFactory.build(() -> new PickleServiceImpl()));
        }
        PickleContext.setAppContext(application);
    }

    @Override
    public short getPriority() {
        return 1900;
    }
}
