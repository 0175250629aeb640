/*
 * Wraps one `InKeConnClient` and turns its `Callback` results into `ConnCallback.onResponse(code,
 * message, data)` calls. `init` builds the client with an atom-info provider, a file log, parallel
 * connect, and five state observers: tracking, state center, filtered messages, push and the
 * message center. Those observer objects are final fields created with the manager, so listeners
 * can be added to them at any time, but they get connection events only after `init` registers
 * them with the client. Before `init`, the client is null, and each client method either does
 * nothing, returns null/false, or answers its callback with a failure code.
 */
package com.wellara.luban.comm.api;

import android.app.Application;

import com.wellara.luban.comm.adapter.config.ConnFileLog;
import com.wellara.luban.comm.adapter.track.TrackCa;
import com.wellara.luban.comm.api.center.ConnStateCenter;
import com.wellara.luban.comm.conn.conn.Callback;
import com.wellara.luban.comm.conn.core.ConnStateObserver;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.msgcenter.MessageCenter;
import com.wellara.luban.comm.conn.core.msgcenter.MsgConnStateObserver;
import com.wellara.luban.comm.conn.core.msgcenter.MsgObserver;
import com.wellara.luban.comm.conn.core.uint.UInt64;
import com.wellara.luban.comm.conn.extend.send.Msg;
import com.wellara.luban.comm.conn.push.OnPushAckStatusChangedListener;
import com.wellara.luban.comm.conn.push.PushConnStateObserver;
import com.wellara.luban.comm.conn.push.PushMsgObserver;
import com.wellara.luban.comm.conn.subscribe.Subscriber;
import com.wellara.luban.comm.facade.InKeConnClient;
import com.wellara.luban.comm.facade.config.ConnConfig;
import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.logger.IKLog;

import java.util.Map;

import org.json.JSONObject;

/**
 * 长链接管理
 *
 * @see InKeConnClient
 */
public class LuBanCommManager {

    private static final String TAG = "LuBanCommManager";

    /**
     * Only controls whether `start` and `stop` log an info line when the client is missing.
     */
    private boolean isDebug = false;

    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    public boolean isDebug() {
        return this.isDebug;
    }

    /**
     * 长链接实现对象
     */
    private InKeConnClient mConnClient;

    /**
     * 消息中心
     */
    private final MsgConnStateObserver mMsgObserver = new MsgConnStateObserver();
    private final PushConnStateObserver mPushObserver = new PushConnStateObserver();
    private final MessageCenter mMsgCenter = new MessageCenter();
    private final ConnStateCenter mConnStateCenter = new ConnStateCenter();

    /**
     * 初始化鲁班长链接实现
     */
    public void init(Application application) {
        // One `TrackCa` serves two roles: it observes connection state and listens for push ack
        // status changes (see `setOnPushAckStatusChangedListener` below).
        TrackCa trackCa = new TrackCa(application, this);
        // The atom provider is a lambda, so the client gets fresh JSON from `AtomManager` whenever
        // it asks, not a snapshot taken at build time.
        mConnClient = new InKeConnClient.Builder(application)
                // Atom信息
                .setAtomInfoProvider(()->AtomManager.getInstance()
                                            .getAtomModel()
                                            .toHttpParams()
                                            .toJson())
                .setLogDelegate(new ConnFileLog())
                .registerConnStateObserver(trackCa)
                .registerConnStateObserver(mConnStateCenter)
                .registerConnStateObserver(mMsgObserver)
                .registerConnStateObserver(mPushObserver)
                .registerConnStateObserver(mMsgCenter)
                .setSupportParallelConnect(true)
                .build();
        // The push observer needs the built client, so it can only be attached after `build()`.
        mPushObserver.attachConnClient(mConnClient);
        setOnPushAckStatusChangedListener(trackCa);
    }

    public PushConnStateObserver getPushObserver() {
        return mPushObserver;
    }

    public MsgConnStateObserver getMsgObserver() {
        return mMsgObserver;
    }

    /**
     * @see InKeConnClient#refreshAtomInfo()
     */
    public void refreshAtomInfo() {
        if (getConnClient() != null) {
            getConnClient().refreshAtomInfo();
        }
    }

    /**
     * Returns null both before `init` and whenever the client itself reports no address.
     */
    public ConnSocketAddress getConnectedAddr() {
        if (getConnClient() != null) {
            return getConnClient().getConnectedAddr();
        }
        return null;
    }

    /**
     * @see InKeConnClient#start(UInt64, Callback)
     */
    public void start(UInt64 uid, ConnCallback callback) {
        // Before `init`, this fails with code 2002; the other not-initialized codes here are
        // `CODE_FAIL` for stop, 1004 for subscribe and sync, and 1005 for send.
        if (getConnClient() == null) {
            if (isDebug()) {
                IKLog.i(TAG, "start :长连接还未初始化");
            }
            callback.onResponse(2002, "长连接还未初始化", null);
            return;
        }
        // The adapter maps failure to `(code, error message, data)` and success to `(CODE_SUCCESS,
        // "成功", data)`. For example, `onFail(3, e, d)` becomes `onResponse(3, e.getMessage(), d)`.
        getConnClient().start(uid, new Callback() {
            @Override
            public void onFail(int code, Throwable error, JSONObject data) {
                callback.onResponse(code, error.getMessage(), data);
            }

            @Override
            public void onSuccess(JSONObject data) {
                callback.onResponse(Callback.CODE_SUCCESS, "成功", data);
            }
        });
    }

    /**
     * @see InKeConnClient#stop(Callback)
     */
    public void stop(ConnCallback callback) {
        // Unlike the facade's `stop`, which calls `logout` and `shutdown`, this goes through the
        // client's own `stop` and reports its real result.
        if (getConnClient() == null) {
            if (isDebug()) {
                IKLog.i(TAG, "stop :长连接还未初始化");
            }
            callback.onResponse(Callback.CODE_FAIL, "长连接还未初始化", null);
            return;
        }
        getConnClient().stop(new Callback() {
            @Override
            public void onFail(int code, Throwable error, JSONObject data) {
                callback.onResponse(code, error.getMessage(), data);
            }

            @Override
            public void onSuccess(JSONObject data) {
                callback.onResponse(Callback.CODE_SUCCESS, "成功", data);
            }
        });
    }

    /**
     * @see InKeConnClient#getUid()
     */
    public UInt64 getUid() {
        // Null before `init`; `LuBanComm.stop` relies on this to skip push unbinding.
        if (getConnClient() == null) {
            return null;
        }
        return getConnClient().getUid();
    }

    /**
     * @see InKeConnClient#logout()
     */
    public void logout() {
        if (getConnClient() == null) {
            return;
        }
        getConnClient().logout();
    }

    /**
     * @see InKeConnClient#shutdown()
     */
    public void shutdown() {
        if (getConnClient() == null) {
            return;
        }
        getConnClient().shutdown();
    }

    /**
     * @see InKeConnClient#send(Msg)
     */
    public void send(Msg msg) {
        // Before `init`, the failure is reported through the message's own callback with code
        // 1005.
        if (getConnClient() == null) {
            IKLog.w(TAG, "请先初始化鲁班通信SDK");
            msg.callback.onResponse(1005, "请先初始化鲁班通信SDK", null);
            return;
        }
        getConnClient().send(msg);
    }

    /**
     * @see InKeConnClient#getSubscribers()
     */
    public Map<String, Subscriber> getSubscribers() {
        // Returns null before `init`, so callers must handle null as well as an empty map.
        if (getConnClient() == null) {
            IKLog.w(TAG, "长连接还未初始化");
            return null;
        }
        return getConnClient().getSubscribers();
    }

    /**
     * @see InKeConnClient#subscribe(String, Callback)
     */
    public boolean subscribe(String topic, ConnCallback callback) {
        // Returns false and also answers the callback with 1004 before `init`; after that, the
        // boolean comes straight from the client.
        if (getConnClient() == null) {
            callback.onResponse(1004, "长连接还未初始化", null);
            return false;
        }
        return getConnClient().subscribe(topic, new Callback() {
            @Override
            public void onFail(int code, Throwable error, JSONObject data) {
                callback.onResponse(code, error.getMessage(), data);
            }

            @Override
            public void onSuccess(JSONObject data) {
                callback.onResponse(Callback.CODE_SUCCESS, "成功", data);
            }
        });
    }

    /**
     * @see InKeConnClient#unSubscribe(String, Callback)
     */
    public boolean unSubscribe(String topic, ConnCallback callback) {
        // Same contract as `subscribe`: false plus code 1004 before `init`.
        if (getConnClient() == null) {
            callback.onResponse(1004, "长连接还未初始化", null);
            return false;
        }
        return getConnClient().unSubscribe(topic, new Callback() {
            @Override
            public void onFail(int code, Throwable error, JSONObject data) {
                callback.onResponse(code, error.getMessage(), data);
            }

            @Override
            public void onSuccess(JSONObject data) {
                callback.onResponse(Callback.CODE_SUCCESS, "成功", data);
            }
        });
    }

    /**
     * @see InKeConnClient#syncHistoryMsg(String, Callback)
     */
    public void syncHistoryMsg(String topic, ConnCallback callback) {
        // Before `init`, the callback gets code 1004 and no sync is attempted.
        if (getConnClient() == null) {
            callback.onResponse(1004, "长连接还未初始化", null);
            return;
        }
        getConnClient().syncHistoryMsg(topic, new Callback() {
            @Override
            public void onFail(int code, Throwable error, JSONObject data) {
                callback.onResponse(code, error.getMessage(), data);
            }

            @Override
            public void onSuccess(JSONObject data) {
                callback.onResponse(Callback.CODE_SUCCESS, "成功", data);
            }
        });
    }

    /**
     * @see InKeConnClient#isLogin()
     */
    public boolean isLogin() {
        // False before `init`; `LuBanComm.isAvailable` reports this value.
        if (getConnClient() == null) {
            return false;
        }
        return getConnClient().isLogin();
    }

    /**
     * 使用配置接口获取的信息，刷新长连接
     */
    public void refresh(ConnConfig config) {
        // Takes a `ConnConfig` from the config interface and passes it to the client; before
        // `init`, the config is dropped with a warning.
        if (getConnClient() == null) {
            IKLog.w(TAG, "长连接还未初始化");
            return;
        }
        getConnClient().refresh(config);
    }

    /**
     * 清除本地缓存
     */
    public void clearConnCache() {
        if (getConnClient() == null) {
            IKLog.w(TAG, "长连接还未初始化");
            return;
        }
        getConnClient().cleanCache();
    }

    /**
     * 连接状态被观察者
     *
     * @see InKeConnClient#registerConnStateObserver(ConnStateObserver)
     */
    public void registerConnStateObserver(ConnStateObserver observer) {
        // Extra observers can only be added after `init`; the five built-in ones are registered
        // during `build()`.
        if (getConnClient() == null) {
            IKLog.w(TAG, "长连接还未初始化");
            return;
        }
        getConnClient().registerConnStateObserver(observer);
    }

    /**
     * 取消连接状态观察者
     */
    public void unregisterConnStateObserver(ConnStateObserver observer) {
        if (getConnClient() == null) {
            IKLog.w(TAG, "长连接还未初始化");
            return;
        }
        getConnClient().unregisterConnStateObserver(observer);
    }

    /**
     * 按条件过滤的消息观察者
     */
    public void addFilterMsgObserver(String command, String filter, MsgObserver observer) {
        // Goes to the filtered observer, so it can be called before `init`; messages flow once the
        // client is running.
        mMsgObserver.registerMsgObserver(command, filter, observer);
    }

    public void removeFilterMsgObserver(MsgObserver observer) {
        mMsgObserver.unregisterMsgObserver(observer);
    }

    /**
     * 所有的消息观察者
     */
    public void addMsgObserver(MsgObserver observer) {
        // Goes to `MessageCenter`, which sees all messages, unlike the filtered observer above.
        mMsgCenter.addMsgObserver(observer);
    }

    public void removeMsgObserver(MsgObserver observer) {
        mMsgCenter.removeMsgObserver(observer);
    }

    /**
     * 推送消息观察者
     */
    public void registerPushMsgObserver(PushMsgObserver observer) {
        // Push message observers live on the push observer, which `init` attaches to the client.
        mPushObserver.registerMsgObserver(observer);
    }

    public void unregisterPushMsgObserver(PushMsgObserver observer) {
        mPushObserver.unregisterMsgObserver(observer);
    }

    /**
     * Sets one listener on the push observer; `init` calls this with `TrackCa`.
     */
    public void setOnPushAckStatusChangedListener(OnPushAckStatusChangedListener listener) {
        mPushObserver.setOnPushAckStatusChangedListener(listener);
    }

    /**
     * State listeners are kept in `ConnStateCenter`, which `init` registers with the client as a
     * state observer.
     */
    public void addConnStateListener(IConnStateListener listener) {
        mConnStateCenter.addConnStateListener(listener);
    }

    public void removeConnStateListener(IConnStateListener listener) {
        mConnStateCenter.removeConnStateListener(listener);
    }

    /**
     * 获取长链接实现对象
     */
    private InKeConnClient getConnClient() {
        return mConnClient;
    }


}
