/*
 * Singleton that coordinates push registration for the app. init stores the application, comm
 * manager and config, creates the notification channel on API 26+, sends a push-switch status log,
 * builds the InKe loader when enabled and initializes each vendor plugin. The login and device-id
 * registrations first fetch an smid asynchronously. Only a valid smid goes on to register the
 * loader as a push-message observer and call each plugin. The unregister calls reverse this
 * without an smid check and also call RegisterHelper. init must run first, because the plugin list
 * is null until then.
 */
package com.wellara.luban.comm.push;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.util.Consumer;

import com.wellara.luban.comm.api.LuBanCommManager;
import com.wellara.luban.comm.protocol.VendorPushPlugin;
import com.wellara.luban.comm.push.log.PushLog;
import com.wellara.luban.comm.push.platform.inke.InKePushLoader;
import com.wellara.luban.comm.push.register.RegisterHelper;
import com.wellara.luban.comm.push.track.PushTrackers;
import com.wellara.luban.comm.push.utils.PushUtils;
import com.quavatro.ingkee.logger.IKLog;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 统一推送入口
 * 意为Push的门面
 * 1 持有LuBanCommManager及推送配置
 * 2 当前用户登录时注册,当前用户退出时取消注册
 */

public class PushFacade {

    private static final String TAG = "PushFacade";

    private Application mContext;
    private LuBanCommManager mConnPushManager;
    private PushConfig mPushConfig;
    /**
     * Set only in init, as a read-only view of the config's plugins.
     */
    private List<VendorPushPlugin> vendorPushPlugins;

    private static final PushFacade INSTANCE = new PushFacade();
    /**
     * Copy-on-write, so listeners can be iterated while others are added or removed without
     * ConcurrentModificationException.
     */
    private List<PushListener> mPushListeners = new CopyOnWriteArrayList<>();

    private InKePushLoader mInKePushLoader;
    /**
     * Set only after a valid smid in realRegisterByDeviceId, and cleared by unRegisterByDeviceId.
     */
    private boolean useRegisterByDeviceId = false;

    public static PushFacade getInstance() {
        return INSTANCE;
    }

    private PushFacade() {
    }

    /**
     * 初始化
     */
    public void init(Application application, LuBanCommManager connPushManager, PushConfig pushConfig) {
        PushLog.i(TAG, "init :" + pushConfig);

        this.mContext = application;
        this.mConnPushManager = connPushManager;
        this.mPushConfig = pushConfig;

        // Notification channels exist only from Android O (API 26), so older devices skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                pushConfig.createNotificationChannel(notificationManager);
            }
        }

        // 发送Push打开状态日志
        PushTrackers.sendPushSwitchStatus(application);

        // 初始化InkePush
        if (pushConfig.isOpenInkePush() && mConnPushManager != null) {
            // The loader exists only when InKe push is enabled and a manager was given; otherwise
            // it stays null and the register and unregister paths skip the InKe step.
            mInKePushLoader = new InKePushLoader(application);
        }

        // getVendorPushPlugins must return a non-null list, since Collections.unmodifiableList
        // rejects null.
        vendorPushPlugins = Collections.unmodifiableList(pushConfig.getVendorPushPlugins());
        for (VendorPushPlugin plugin : vendorPushPlugins) {
            plugin.init(application);
        }

    }


    /**
     * 登录后注册
     */
    public void registerWhenLogin(final long uid) {
        PushLog.i(TAG, "registerWhenLogin uid:" + uid);
        // 获取 smid
        getPushConfig().getSmidAsync(smid -> realRegisterWhenLogin(uid, smid));
    }

    private void realRegisterWhenLogin(long uid, String smid) {
        // An invalid smid stops everything, so neither InKe nor any vendor plugin is registered.
        if (PushUtils.isInValidSmid(smid)) {
            IKLog.e(TAG, "realRegisterWhenLogin，smid 非法，注册失败，smid = " + smid);
            return;
        }

        PushLog.i(TAG, "realRegisterWhenLogin uid:" + uid + ",  smid: " + smid);
        // InkePush 注册
        if (mConnPushManager != null && mInKePushLoader != null) {
            mConnPushManager.registerPushMsgObserver(mInKePushLoader);
        }

        // Vendor Push 注册
        for (VendorPushPlugin plugin : vendorPushPlugins) {
            plugin.register(mContext, uid);
        }
    }


    /**
     * 退出注销
     */
    public void unRegisterWhenLogout(long uid) {
        // No smid is needed here; the InKe observer and plugins are unregistered whether or not an
        // earlier registration succeeded.
        PushLog.i(TAG, "unRegisterWhenLogout" + uid);
        // InkePush
        if (mConnPushManager != null && mInKePushLoader != null) {
            mConnPushManager.unregisterPushMsgObserver(mInKePushLoader);
        }

        // Vendor Push
        for (VendorPushPlugin plugin : vendorPushPlugins) {
            plugin.unRegister(mContext, uid);
        }

        // The shared RegisterHelper unregister runs after every plugin has been unregistered.
        RegisterHelper.unRegister(mContext, uid);
    }

    /**
     * 通过设备id注册
     */
    public void registerByDeviceId() {
        if (getPushConfig() == null) {
            IKLog.e(TAG, "registerByDeviceId getPushConfig() is null, please int sdk first");
            return;
        }

        PushLog.i(TAG, "registerByDeviceId");

        getPushConfig().getSmidAsync(smid -> realRegisterByDeviceId(smid));
    }

    private void realRegisterByDeviceId(String smid) {
        if (PushUtils.isInValidSmid(smid)) {
            IKLog.e(TAG, "realRegisterByDeviceId，smid 非法，注册失败，smid = " + smid);
            return;
        }

        PushLog.i(TAG, "realRegisterByDeviceId, smid: " + smid);
        // The flag is set before the plugin calls and stays set even if a plugin fails.
        useRegisterByDeviceId = true;
        for (VendorPushPlugin plugin : vendorPushPlugins) {
            plugin.registerByDeviceId(mContext);
        }
    }


    /**
     * 通过设备id解注册
     */
    public void unRegisterByDeviceId() {
        PushLog.i(TAG, "unRegisterByDeviceId");
        // The flag is cleared before any unregister call runs.
        useRegisterByDeviceId = false;

        for (VendorPushPlugin plugin : vendorPushPlugins) {
            plugin.unRegisterByDeviceId(mContext);
        }

        RegisterHelper.unRegisterByDeviceId(mContext);
    }

    public void registerPushListener(PushListener pushListener) {
        // A plain list add, so registering the same listener twice keeps two entries.
        mPushListeners.add(pushListener);
    }

    public void unRegisterPushListener(PushListener pushListener) {
        mPushListeners.remove(pushListener);
    }

    public List<PushListener> getPushListeners() {
        // Returns the live list rather than a copy, so callers see later changes.
        return mPushListeners;
    }

    public PushConfig getPushConfig() {
        return mPushConfig;
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isUseRegisterByDeviceId() {
        return useRegisterByDeviceId;
    }

    public void setDebug(boolean isDebug) {
        PushLog.setDebug(isDebug);
    }

    /**
     * Supplied by the host app through init; the facade reads the smid, plugins, InKe switch and
     * channel setup from it.
     */
    public interface PushConfig {

        String getAppId();

        String getSmid();

        /**
         * Delivers the smid through a callback; the facade validates it with PushUtils before
         * registering.
         */
        void getSmidAsync(Consumer<String> smidConsumer);

        /**
         * 登录时注册信息
         */
        String getRegisterUrl();


        /**
         * 设备id方式注册
         */
        String getDeviceRegisterUrl();


        List<VendorPushPlugin> getVendorPushPlugins();


        Map<String, String> getAtomMap();


        // 是否使用 InkePush
        default boolean isOpenInkePush() {
            return true;
        }


        /**
         * Called only on API 26+ and only with a non-null NotificationManager.
         */
        void createNotificationChannel(NotificationManager notificationManager);
    }

}
