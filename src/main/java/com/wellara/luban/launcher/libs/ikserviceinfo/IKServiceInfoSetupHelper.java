/*
 * Starts ServiceInfoManager on the current IKEnv host with a refresh strategy that stays disabled
 * until login, when initLibAfterAuth enables it.
 */
package com.wellara.luban.launcher.libs.ikserviceinfo;

import android.content.Context;

import com.quavatro.ingkee.ikenv.IKEnv;
import com.quavatro.ingkee.serviceinfo.ServiceInfoManager;
import com.quavatro.ingkee.serviceinfo.refresh.RefreshStrategy;

/**
 * IKServiceInfo 是一个多域名管理及分发的服务
 */
public class IKServiceInfoSetupHelper {

    /**
     * The same instance is handed to ServiceInfoManager and later switched on by initLibAfterAuth,
     * so both calls must act on this shared field.
     */
    private static final RefreshStrategy.ControllableRefreshStrategy mControllableRefreshStrategy
            = new RefreshStrategy.ControllableRefreshStrategy();

    private IKServiceInfoSetupHelper() {

    }

    public static void initLibBeforeAppCreated(Context context) {
        // 登录前禁止刷新
        mControllableRefreshStrategy.setEnable(false);
        String host = IKEnv.getCurrentServiceInfoHost();
        ServiceInfoManager.getInstance().init(context, host, mControllableRefreshStrategy);
    }

    public static void initLibAfterAuth() {
        mControllableRefreshStrategy.setEnable(true);
    }
}
