/*
 * Wraps one long-lived connection behind a single client object that callers build through its
 * nested Builder. The private constructor turns the builder settings, plus timeouts from
 * ConnTimeManager and a cached session from SessionCacheManager, into a ConnectionConfiguration
 * stored in ConfigurationManager. A ConnManager is then created lazily from that global
 * configuration, and connecting, sending, subscribing and refreshing all go through it and its
 * current Connection. Sending and subscribing need the connection status to be at least
 * LOGIN_SUCCESS and the manager to report login. stop and shutdown drop the cached sender and the
 * subscriber map, and shutdown also discards the manager so the next call builds a new one.
 */
package com.wellara.luban.comm.facade;

import android.content.Context;
import android.text.TextUtils;

import com.wellara.luban.comm.conn.ConfigurationManager;
import com.wellara.luban.comm.conn.ConnectionConfiguration;
import com.wellara.luban.comm.conn.conn.Callback;
import com.wellara.luban.comm.conn.conn.ConnFactory;
import com.wellara.luban.comm.conn.conn.ConnManager;
import com.wellara.luban.comm.conn.conn.ConnectStatus;
import com.wellara.luban.comm.conn.conn.Connection;
import com.wellara.luban.comm.conn.core.ConnStateObserver;
import com.wellara.luban.comm.conn.core.InkeConnException;
import com.wellara.luban.comm.conn.core.InkeProtocol;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.handler.validate.ValidateIdRequest;
import com.wellara.luban.comm.conn.core.rsa.InKeRsaManager;
import com.wellara.luban.comm.conn.core.uint.UInt16;
import com.wellara.luban.comm.conn.core.uint.UInt32;
import com.wellara.luban.comm.conn.core.uint.UInt64;
import com.wellara.luban.comm.conn.core.util.ConnLog;
import com.wellara.luban.comm.conn.extend.send.Msg;
import com.wellara.luban.comm.conn.extend.send.SendEx;
import com.wellara.luban.comm.conn.subscribe.Subscriber;
import com.wellara.luban.comm.conn.subscribe.httpback.HttpBackManager;
import com.wellara.luban.comm.facade.config.ConnConfig;
import com.wellara.luban.comm.facade.config.ConnTimeManager;
import com.wellara.luban.comm.facade.config.DefaultConnFactory;
import com.wellara.luban.comm.facade.config.IpManager;
import com.wellara.luban.comm.facade.config.SessionCacheManager;

import io.netty.util.concurrent.Future;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

import xin.banana.base.Function;
import xin.banana.base.Supplier;

/**
 * 业务只要持有我一个类即可完成所有工作
 */
@SuppressWarnings("unused")
public class InKeConnClient {

    private static final String TAG = "InKeConnClient";

    /**
     * Built on first use by getLauncher and set back to null by shutdown; stop keeps it, so a
     * later start reuses the same manager.
     */
    private ConnManager connLauncher;

    /**
     * Round-robin counter for the ipProvider lambda. It is incremented before use, so with 3
     * addresses the calls pick indices 1, 2, 0, 1 and so on.
     */
    private AtomicInteger ipIndex = new AtomicInteger(0);

    /**
     * Created on the first send that passes the login check and reused after that. stop and
     * shutdown clear it so that a new SendEx is bound to the current launcher.
     */
    private SendEx sender;

    /**
     * Subscriptions keyed by subscription id. start passes this same map instance, not a copy, to
     * ConnManager.connect.
     */
    private final Map<String, Subscriber> mSubscribers = new ConcurrentHashMap<>();

    /**
     * Apk session read from the cache in the constructor and replaced by refresh; each time it is
     * also written into the configuration's apkSession.
     */
    private UInt32 mSession = null;

    private Context mContext;

    /**
     * ConfigurationManager.init runs before configure. ConnTimeManager values are in seconds, so
     * the millisecond fields are multiplied by 1000: for example, 10 becomes 10000. Heartbeat and
     * dead-link time stay in seconds, and the dead-link time is fixed at 120.
     */
    private InKeConnClient(Builder builder) {
        this.mContext = builder.context;
        ConfigurationManager.getInstance().init(builder.context);
        ConnectionConfiguration configuration = new ConnectionConfiguration();
        configuration.connFactory = builder.connFactory;
        configuration.connStateObservers = builder.connStateObservers;
        configuration.rsaManager = new InKeRsaManager(mContext);
        configuration.uaConnectTimeoutInMills = ConnTimeManager.ConnectTimeout.get() * 1000;
        configuration.heartbeatPeriodInSec = ConnTimeManager.HeartbeatInterval.get();
        configuration.handshakeTimeoutInMills = ConnTimeManager.HandshakeTimeout.get() * 1000;
        configuration.loginTimeoutInMills = ConnTimeManager.LoginTimeout.get() * 1000;
        configuration.subscribeTimeoutInMills = ConnTimeManager.SubscribeTimeout.get() * 1000;
        configuration.deadLinkTimeInSec = 120;
        // Returns null when IpManager has no addresses; otherwise it rotates through the current
        // list, which is read again on every call.
        configuration.ipProvider = () -> {
            List<ConnSocketAddress> addresses = IpManager.address();
            if (addresses == null || addresses.size() < 1) {
                return null;
            }
            return addresses.get(ipIndex.incrementAndGet() % addresses.size());
        };
        configuration.atomInfoProvider = builder.atomInfoProvider;
        configuration.logDelegate = builder.logDelegate;
        configuration.isStrictMode = builder.isStrictMode;
        configuration.signValidateRequest = builder.signValidateRequest;
        // Session stored earlier through SessionCacheManager.updateSession in refresh.
        mSession = UInt32.of(SessionCacheManager.getSession());
        configuration.apkSession = mSession;
        ConfigurationManager.getInstance().configure(configuration);
    }

    @SuppressWarnings("unused")
    public String wrapAsOutBoundMsg(JSONArray msgArr) {
        return getLauncher().wrapAsOutBoundMsg(msgArr);
    }

    public boolean isGidValid(JSONObject jsonObject) {
        return getConnection().isGidValid(jsonObject);
    }

    public UInt64 getUid() {
        return getLauncher().getUid();
    }

    public InkeProtocol create(UInt16 cmd) {
        return getLauncher().create(cmd);
    }

    /**
     * A null config is ignored. The session is written both to the field and to the live
     * configuration, and is also persisted so a later constructor reads it. Host, backup URI and
     * all seven timeouts go to their managers.
     */
    public void refresh(ConnConfig configData) {
        if (configData == null) {
            return;
        }
        IpManager.updateUaRemoteHost(configData.host);
        mSession = UInt32.of(configData.link_session);
        ConfigurationManager.getConfig().apkSession = mSession;
        HttpBackManager.update(configData.single_backup_uri);
        ConnTimeManager.updateTimeout(
                configData.heartbeat_interval,
                configData.connect_timeout,
                configData.handshake_timeout,
                configData.login_timeout,
                configData.subscribe_timeout,
                configData.backup_connect_timeout,
                configData.backup_read_timeout);
        SessionCacheManager.updateSession(configData.link_session);
    }

    /**
     * Clears the four cached stores only; mSession and the configuration already in
     * ConfigurationManager keep their values.
     */
    public void cleanCache() {
        IpManager.cleanCache();
        HttpBackManager.cleanCache();
        ConnTimeManager.cleanCache();
        SessionCacheManager.cleanCache();
    }

    public UInt32 getApkSession() {
        return mSession;
    }

    /**
     * False while no Connection exists; otherwise the launcher's login flag decides. Calling this
     * creates the launcher if needed.
     */
    public boolean isLogin() {
        if (getConnection() == null) {
            return false;
        }
        return getLauncher().isLogin();
    }

    /**
     * Reads the factory and observers from ConfigurationManager, so it depends on the constructor
     * having called configure first.
     */
    public ConnManager getLauncher() {
        if (connLauncher == null) {
            connLauncher = new ConnManager(ConfigurationManager.getConfig().getConnFactory(),
                    ConfigurationManager.getConfig().getConnStateObservers());
        }
        return connLauncher;
    }

    /**
     * A null callback becomes Callback.empty. If already logged in, the call fails with
     * CODE_CONNECT_HAS_START and connect is not called.
     */
    public void start(UInt64 uid, Callback cb) {
        if (cb == null) {
            cb = Callback.empty;
        }
        if (isLogin()) {
            cb.onFail(Callback.CODE_CONNECT_HAS_START,
                    new InkeConnException("已开启或正在开启，不能重复开启"),
                    null);
            return;
        }
        getLauncher().connect(uid, cb, getSubscribers());
    }

    /**
     * Stops the launcher, then clears the sender and subscribers; the launcher object itself is
     * kept.
     */
    public void stop(Callback cb) {
        if (cb == null) {
            cb = Callback.empty;
        }
        getLauncher().stop(cb);
        reset();
    }

    private void reset() {
        sender = null;
        mSubscribers.clear();
    }

    @SuppressWarnings("unused")
    public void logout() {
        getLauncher().logout();
    }

    /**
     * Unlike stop, this also discards the launcher, so the next getLauncher builds a fresh
     * ConnManager from the configuration.
     */
    public void shutdown() {
        sender = null;
        mSubscribers.clear();
        getLauncher().shutdown();
        connLauncher = null;
    }

    /**
     * Outcomes in order: 1004 when there is no Connection; if logged in, CODE_SEND_FAIL_DATA_NULL
     * for null data or a send through the shared SendEx; otherwise CODE_SEND_FAIL_NOT_LOGIN. Null
     * data is only checked after the login check.
     */
    public void send(Msg msg) {
        if (getConnection() == null) {
            msg.callback.onResponse(1004, "connect is not alive", null);
            return;
        }
        if ((getConnection().getConnectStatus() >= ConnectStatus.LOGIN_SUCCESS) && getLauncher().isLogin()) {
            if (msg.data == null) {
                msg.callback.onResponse(Callback.CODE_SEND_FAIL_DATA_NULL, "发送数据为空", null);
                return;
            }
            if (sender == null) {
                sender = new SendEx(getLauncher());
            }
            sender.send(msg);
        } else {
            msg.callback.onResponse(Callback.CODE_SEND_FAIL_NOT_LOGIN, "发送消息失败-未登录", null);
        }
    }

    public ConnSocketAddress getConnectedAddr() {
        return getConnection().getConnectedAddr();
    }

    public List<ConnStateObserver> getConnStateObservers() {
        return getConnection().getConnStateObservers();
    }

    /**
     * Without a Connection the observer is only logged and dropped. Observers that must exist
     * before connecting go through Builder.registerConnStateObserver.
     */
    public void registerConnStateObserver(ConnStateObserver connStateObserver) {
        if (getConnection() == null) {
            ConnLog.d(TAG, "registerConnStateObserver getConnection() is null");
            return;
        }
        getConnection().registerConnStateObserver(connStateObserver);
    }

    /**
     * Without a Connection this returns silently.
     */
    public void unregisterConnStateObserver(ConnStateObserver connStateObserver) {
        if (getConnection() == null) {
            return;
        }
        getConnection().unregisterConnStateObserver(connStateObserver);
    }

    /**
     * Failures are reported only through ConnLog.e, never by exception or callback, so the caller
     * cannot tell whether the refresh was sent.
     */
    public void refreshAtomInfo() {
        // Without a connection or below status 2 there is no connection to use. Between 2 and 6,
        // or when not logged in, only an error is logged.
        if (getConnection() == null || getConnection().getConnectStatus() < ConnectStatus.CONNECT_SUCCESS) {
            ConnLog.e(TAG, "refreshAtomInfo 连接未建立", new InkeConnException("连接未建立"));
            return;
        }
        if ((getConnection().getConnectStatus() >= ConnectStatus.LOGIN_SUCCESS) && getLauncher().isLogin()) {
            getLauncher().refreshAtomInfo();
        } else {
            ConnLog.e(TAG, "refreshAtomInfo 发送消息失败-未登录", new InkeConnException("发送消息失败-未登录"));
        }
    }

    /**
     * Unlike send(Msg), this checks neither login nor status and returns the Connection's Netty
     * future directly.
     */
    public Future<Void> send(InkeProtocol data, final Callback cb) {
        return getConnection().send(data, cb);
    }

    public Connection getConnection() {
        return getLauncher().getConnection();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Returns true once the request has been issued. Login is required. A null or empty id and a
     * duplicate id both fail with CODE_SUBSCRIBE_FAIL_ID. The entry is stored right after
     * subscribe(cb) returns, without waiting for its callback.
     */
    public boolean subscribe(String subId, Callback cb) {
        if (cb == null) {
            cb = Callback.empty;
        }
        if (getConnection() != null && (getConnection().getConnectStatus() >= ConnectStatus.LOGIN_SUCCESS) && getLauncher().isLogin()) {
            if (TextUtils.isEmpty(subId)) {
                cb.onFail(Callback.CODE_SUBSCRIBE_FAIL_ID, new
                        InkeConnException("订阅id为空"), null);
                return false;
            }
            Subscriber subscriber = mSubscribers.get(subId);
            if (subscriber != null) {
                ConnLog.i(TAG, "订阅ID已注册:" + subId);
                cb.onFail(Callback.CODE_SUBSCRIBE_FAIL_ID, new
                        InkeConnException("订阅ID已注册:" + subId), null);
                return false;
            }
            Subscriber sr = new Subscriber(getLauncher(), subId);
            sr.subscribe(cb);
            mSubscribers.put(subId, sr);
            return true;
        } else {
            cb.onFail(Callback.CODE_SEND_FAIL_NOT_LOGIN, new InkeConnException("发送消息失败-未登录"), null);
            return false;
        }
    }

    /**
     * The entry is removed from the map before unSubscribe(cb) is called, so it is gone whatever
     * that call's outcome. An id that was never registered fails with code 3001.
     */
    public boolean unSubscribe(String subId, Callback cb) {
        if (cb == null) {
            cb = Callback.empty;
        }
        if (getConnection() != null && (getConnection().getConnectStatus() >= ConnectStatus.LOGIN_SUCCESS) && getLauncher().isLogin()) {
            if (TextUtils.isEmpty(subId)) {
                cb.onFail(Callback.CODE_UNSUBSCRIBE_FAIL_ID, new InkeConnException("反订阅id为空"), null);
                return false;
            }
            Subscriber subscriber = mSubscribers.remove(subId);
            if (subscriber == null) {
                ConnLog.i(TAG, "订阅ID还没有注册:" + subId);
                cb.onFail(3001, new
                        InkeConnException("订阅ID还没有注册:" + subId), null);
                return false;
            }
            subscriber.unSubscribe(cb);
            return true;
        } else {
            cb.onFail(Callback.CODE_SEND_FAIL_NOT_LOGIN, new InkeConnException("发送消息失败-未登录"), null);
            return false;
        }
    }

    /**
     * Returns the live map; changes made through it affect subscribe and unSubscribe checks.
     */
    public Map<String, Subscriber> getSubscribers() {
        return mSubscribers;
    }

    /**
     * Gated on the channel being active rather than on login status. The wrapper logs each result
     * and then forwards it unchanged to the caller's callback.
     */
    @SuppressWarnings("unused")
    public void syncHistoryMsg(String liveid, final Callback callback) {
        Connection conn = getLauncher().getConnection();
        if (conn == null || !conn.isChannelActive()) {
            callback.onFail(1004, new InkeConnException("连接不可用"), null);
        } else {
            getLauncher().syncHistoryMsg(liveid, new Callback() {
                @Override
                public void onFail(int code, Throwable t, JSONObject originData) {
                    ConnLog.e(TAG, "syncHistoryMsg send failed:" + originData, t);
                    callback.onFail(code, t, originData);
                }

                @Override
                public void onSuccess(JSONObject originData) {
                    ConnLog.i(TAG, "syncHistoryMsg send success:" + originData);
                    callback.onSuccess(originData);
                }
            });
        }
    }

    @SuppressWarnings("unused")
    public static class Builder {

        private ConnFactory connFactory;

        private Context context;

        /**
         * The default supplier throws IllegalStateException whenever it is called, so a real
         * provider must be set if the connection ever asks for atom info.
         */
        private Supplier<JSONObject> atomInfoProvider = new Supplier<JSONObject>() {
            @Override
            public JSONObject get() {
                throw new IllegalStateException("配置原子参数~，需要自行实现");
            }
        };

        /**
         * Read only in build, and only when no connFactory was set, to configure
         * DefaultConnFactory.
         */
        private boolean supportParallelConnect = false;

        private boolean isStrictMode = false;

        /**
         * Stays null until the first registerConnStateObserver; a CopyOnWriteArrayList is then
         * created and passed as-is into the configuration.
         */
        private List<ConnStateObserver> connStateObservers = null;

        private ConnLog logDelegate;

        private Function<ValidateIdRequest, String> signValidateRequest;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Leaves context null. The constructor passes it to ConfigurationManager.init and
         * InKeRsaManager.
         */
        public Builder() {

        }

        public Builder registerConnStateObserver(ConnStateObserver connStateObserver) {
            if (connStateObservers == null) {
                connStateObservers = new CopyOnWriteArrayList<>();
            }
            connStateObservers.add(connStateObserver);
            return this;
        }

        public ConnLog getLogDelegate() {
            return logDelegate;
        }

        public Builder setLogDelegate(ConnLog logDelegate) {
            this.logDelegate = logDelegate;
            return this;
        }

        public Builder setStrictMode(boolean strictMode) {
            isStrictMode = strictMode;
            return this;
        }

        public Builder setAtomInfoProvider(Supplier<JSONObject> atomInfoProvider) {
            this.atomInfoProvider = atomInfoProvider;
            return this;
        }

        public Builder setSignValidateRequest(Function<ValidateIdRequest, String> signValidateRequest) {
            this.signValidateRequest = signValidateRequest;
            return this;
        }

        public Builder setConnFactory(ConnFactory connFactory) {
            this.connFactory = connFactory;
            return this;
        }

        public Builder setSupportParallelConnect(boolean supportParallelConnect) {
            this.supportParallelConnect = supportParallelConnect;
            return this;
        }

        /**
         * Defaults are applied here rather than in the field declarations, so setters called with
         * null still end up with the default delegate and factory.
         */
        public InKeConnClient build() {
            if (logDelegate == null) {
                logDelegate = new ConnLog.DefaultDelegate();
            }
            if (connFactory == null) {
                connFactory = new DefaultConnFactory(supportParallelConnect);
            }
            return new InKeConnClient(this);
        }
    }
}
