/*
 * Single entry point that apps call to use the long connection and push channel. `init` runs only
 * once: it builds the connection manager, starts a config refresh and sets up `PushFacade` with a
 * `PushConfig` that reads live values from `AtomManager`. Most connection calls check that `init`
 * has run, then hand off to the shared `LuBanCommManager`. `start` logs in and binds push to the
 * uid; `stop` can unbind push, then logs out and shuts down. Listener methods need no `init`,
 * since the manager's observer centers exist from construction.
 */
package com.wellara.luban.comm.api;

import android.app.Application;
import android.app.NotificationManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.wellara.luban.comm.adapter.config.ConnConfigRefreshExecutor;
import com.wellara.luban.comm.conn.conn.Callback;
import com.wellara.luban.comm.conn.core.InkeConnException;
import com.wellara.luban.comm.conn.core.msgcenter.MsgObserver;
import com.wellara.luban.comm.conn.core.uint.UInt64;
import com.wellara.luban.comm.conn.extend.send.Msg;
import com.wellara.luban.comm.protocol.VendorPushPlugin;
import com.wellara.luban.comm.push.PushFacade;
import com.wellara.luban.comm.push.PushListener;
import com.wellara.luban.comm.push.PushPluginContainer;
import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.serviceinfo.ServiceInfoManager;

import java.util.List;
import java.util.Map;

/**
 * 鲁班通信对外类
 */
public class LuBanComm {

    private static final String TAG = "LuBanComm";

    /**
     * Keys looked up in `ServiceInfoManager` during `init` to get the config-refresh URL and the
     * two push registration URLs.
     */
    private static final String CONN_CONFIG_URL_KEY = "CONNECT_CONFIG_REFRESH";
    private static final String PUSH_REGISTER_URL_KEY = "PUSH_REGISTER_URL";
    private static final String PUSH_REGISTER_DEVICE_URL_KEY = "PUSH_DEVICE_REGISTER_URL";

    /**
     * Eagerly created singleton, so every caller shares one manager and one initialization flag.
     */
    private static final LuBanComm INSTANCE = new LuBanComm();

    /**
     * Also acts as the "initialized" flag: it is null until the first `init` and is never cleared,
     * so methods that check it return early with a warning before `init`.
     */
    private Application application;

    /**
     * Created with the facade, not in `init`, so listener registration and `isAvailable` can be
     * called safely beforehand.
     */
    private final LuBanCommManager mConnPushManager = new LuBanCommManager();

    public static LuBanComm getInstance() {
        return INSTANCE;
    }

    /**
     * 初始化
     *
     * @param application 上下文
     * @param commConfig  通信配置参数
     */
    public void init(@NonNull final Application application, @NonNull final LuBanCommConfig commConfig) {
        // A second `init` call only logs a warning, so the first application and config stay in
        // effect.
        if (this.application != null) {
            IKLog.w(TAG, new InkeConnException("Connection has been initialized"));
            return;
        }
        this.application = application;
        // The manager builds its connection client here, before it is handed to the config refresh
        // and the push setup below.
        mConnPushManager.init(application);
        // These URLs are read once and captured by the `PushConfig` below, so `refreshConfigUrl`
        // does not change the push registration URLs.
        final String connectConfigUrl = ServiceInfoManager.getInstance().getUrl(CONN_CONFIG_URL_KEY);
        final String registerUrl = ServiceInfoManager.getInstance().getUrl(PUSH_REGISTER_URL_KEY);
        final String deviceRegisterUrl = ServiceInfoManager.getInstance().getUrl(PUSH_REGISTER_DEVICE_URL_KEY);
        // First config refresh, using the URL from service info; `refreshConfigUrl` can run this
        // again with another URL.
        ConnConfigRefreshExecutor.getInstance().refreshConfig(application, mConnPushManager, connectConfigUrl);
        // Each getter queries `AtomManager` on every call instead of caching, so push sees the
        // current atom model.
        PushFacade.getInstance().init(application, mConnPushManager, new PushFacade.PushConfig() {
            @Override
            public String getAppId() {
                return AtomManager.getInstance().getAtomModel().getAppId();
            }

            @Override
            public String getSmid() {
                return AtomManager.getInstance().getAtomModel().getSmid();
            }

            @Override
            public void getSmidAsync(Consumer<String> smidListener) {
                // If a smid is already known, the listener gets it at once; if it is empty,
                // delivery waits for `AtomManager` to report one.
                final String smid = getSmid();
                Log.i("PushConfig", "getSmidDirectly, smid: " + smid);
                if (!TextUtils.isEmpty(smid)) {
                    smidListener.accept(smid);
                    return;
                }
                AtomManager.getInstance().addAtomObserver(
                        new AtomManager.AtomObserver() {
                            @Override
                            public void onSmidAcquired(final String smid) {
                                Log.i("PushConfig", "getSmidAsync, smid: " + smid);
                                smidListener.accept(smid);
                                // The observer removes itself after the first smid it receives, so
                                // each `getSmidAsync` call notifies its listener at most once
                                // through this path.
                                AtomManager.getInstance().removeAtomObserver(this);
                            }

                            @Override
                            public void onOaidAcquired(final String oaid) {
                            }
                        });
            }

            @Override
            public Map<String, String> getAtomMap() {
                return AtomManager.getInstance().getAtomModel().toMap();
            }

            @Override
            public String getRegisterUrl() {
                return registerUrl;
            }

            @Override
            public String getDeviceRegisterUrl() {
                return deviceRegisterUrl;
            }

            @Override
            public boolean isOpenInkePush() {
                return commConfig.isOpenInkePush();
            }

            @Override
            public List<VendorPushPlugin> getVendorPushPlugins() {
                return PushPluginContainer.getInstance().getPlugins();
            }

            @Override
            public void createNotificationChannel(NotificationManager notificationManager) {
                commConfig.createNotificationChannel(notificationManager);
            }
        });
        // Registers push by device at `init`, before any user login; `start` later adds the uid
        // through `registerWhenLogin`.
        PushFacade.getInstance().registerByDeviceId();
    }

    /**
     * debug开关
     *
     * @param isDebug the switch
     */
    public void setDebug(final boolean isDebug) {
        // The same flag goes to both push and the connection manager, and only changes logging.
        PushFacade.getInstance().setDebug(isDebug);
        mConnPushManager.setDebug(isDebug);
    }

    /**
     * 刷新配置
     *
     * @param connectConfigUrl 配置刷新url
     */
    public void refreshConfigUrl(@NonNull final String connectConfigUrl) {
        if (null == application) {
            IKLog.w(TAG, "refreshConfigUrl:" + new InkeConnException("请先初始化"));
            return;
        }
        ConnConfigRefreshExecutor.getInstance().refreshConfig(application, mConnPushManager, connectConfigUrl);
    }

    /**
     * 登录长连接
     *
     * @param uid      用户id
     * @param callback 回调
     */
    public void start(final long uid, @Nullable final ConnCallback callback) {
        if (null == application) {
            IKLog.w(TAG, "start:" + new InkeConnException("请先初始化"));
            return;
        }
        // A null callback is replaced by `ConnCallback.empty`, so the manager can call it without
        // null checks.
        final ConnCallback cb = (null == callback) ? ConnCallback.empty : callback;
        mConnPushManager.start(UInt64.of(uid), cb);

        // Runs right after the connection start is requested, without waiting for its callback, so
        // push is bound to the uid whether or not login succeeds.
        PushFacade.getInstance().registerWhenLogin(uid);
    }

    /**
     * 登录退出使用
     *
     * @param unRegisterPush 解绑推送
     * @param callback       回调
     */
    public void stop(final boolean unRegisterPush, @Nullable final ConnCallback callback) {
        final ConnCallback cb = (null == callback) ? ConnCallback.empty : callback;

        // The uid must be read before `logout`/`shutdown`; push is unbound only when the manager
        // still knows a uid.
        if (unRegisterPush && mConnPushManager.getUid() != null) {
            long uid = mConnPushManager.getUid().rawValue;
            PushFacade.getInstance().unRegisterWhenLogout(uid);
        }
        // Logout comes before shutdown, and success is reported without checking any result from
        // either call; unlike the other methods, this one does not check `init`.
        mConnPushManager.logout();
        mConnPushManager.shutdown();
        cb.onResponse(Callback.CODE_SUCCESS, "成功", null);
    }

    /**
     * 退出，不取消推送
     *
     * @param callback 回调
     */
    public void stop(@Nullable final ConnCallback callback) {
        // Same as `stop(false, callback)`: it leaves push registration bound to the uid.
        stop(false, callback);
    }

    /**
     * 发送通信消息
     *
     * @param msg 消息
     */
    public void send(@Nullable final Msg msg) {
        // Before `init`, a non-null message gets error code 1005 with a not-initialized message; a
        // null message is only logged.
        if (null == application) {
            IKLog.e(TAG, "send:" + new InkeConnException("请先初始化鲁班通信SDK"));
            if (null != msg) {
                msg.callback.onResponse(1005, "请先初始化鲁班通信SDK", null);
            }
            return;
        }

        mConnPushManager.send(msg);
    }

    /**
     * 刷新原子信息
     */
    public void refreshAtomInfo() {
        // No `init` check here, because the manager does nothing while its client is null.
        mConnPushManager.refreshAtomInfo();
    }

    /**
     * 订阅
     *
     * @param topic    订阅消息
     * @param callback 回调
     */
    public void subscribe(@NonNull final String topic, @Nullable final ConnCallback callback) {
        // No `init` check here; before `init`, the manager answers the callback with code 1004.
        final ConnCallback cb = (null == callback) ? ConnCallback.empty : callback;
        mConnPushManager.subscribe(topic, cb);
    }

    /**
     * 取消订阅
     *
     * @param topic    取消订阅消息
     * @param callback 回调
     */
    public void unsubscribe(@NonNull final String topic, @Nullable final ConnCallback callback) {
        if (null == application) {
            IKLog.w(TAG, "unsubscribe:" + new InkeConnException("请先初始化"));
            return;
        }
        final ConnCallback cb = (null == callback) ? ConnCallback.empty : callback;
        mConnPushManager.unSubscribe(topic, cb);
    }

    /**
     * 同步历史消息
     *
     * @param topic    话题
     * @param callback 回调
     */
    public void syncHistoryMsg(@NonNull String topic, @Nullable final ConnCallback callback) {
        if (null == application) {
            IKLog.w(TAG, "syncHistoryMsg:" + new InkeConnException("请先初始化"));
            return;
        }
        ConnCallback cb = (null == callback) ? ConnCallback.empty : callback;
        mConnPushManager.syncHistoryMsg(topic, cb);
    }

    /**
     * 判断鲁班是否可用
     *
     * @return <ul>
     * <li>{@code true} 可用</li>
     * <li>{@code false} 不可用</li>
     * </ul>
     */
    public boolean isAvailable() {
        // Reports the client's login state, and is false before `init` because the manager has no
        // client.
        return mConnPushManager.isLogin();
    }

    /**
     * Filtered observers are matched by uri and source in the manager's `MsgConnStateObserver`;
     * they can be added before `init`.
     */
    public void addFilterMsgListener(String uri, String source, MsgObserver observer) {
        mConnPushManager.addFilterMsgObserver(uri, source, observer);
    }

    public void removeFilterMsgListener(MsgObserver observer) {
        mConnPushManager.removeFilterMsgObserver(observer);
    }

    /**
     * Unfiltered observers go to the manager's `MessageCenter`, which gets every message.
     */
    public void addMsgListener(MsgObserver observer) {
        mConnPushManager.addMsgObserver(observer);
    }

    public void removeMsgListener(MsgObserver observer) {
        mConnPushManager.removeMsgObserver(observer);
    }

    /**
     * Push listeners are held by `PushFacade`, not by the connection manager.
     */
    public void registerPushListener(PushListener listener) {
        PushFacade.getInstance().registerPushListener(listener);
    }

    public void unRegisterPushListener(PushListener listener) {
        PushFacade.getInstance().unRegisterPushListener(listener);
    }

    public void addConnStateListener(IConnStateListener listener) {
        mConnPushManager.addConnStateListener(listener);
    }

    public void removeConnStateListener(IConnStateListener listener) {
        mConnPushManager.removeConnStateListener(listener);
    }

    public List<PushListener> getPushListeners() {
        return PushFacade.getInstance().getPushListeners();
    }

    /**
     * Before `init`, this only logs a warning in the manager.
     */
    public void clearCache() {
        mConnPushManager.clearConnCache();
    }


}
