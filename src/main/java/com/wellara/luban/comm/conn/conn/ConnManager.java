/*
 * Drives one long connection through connect, handshake, login, logout and shutdown. On its first
 * call, connect stores the uid and callback, registers LoginHelper, Heartbeat, ValidateIdentity
 * and this manager as observers, sets LoginHelper as the encryptor, and opens the link. When the
 * channel becomes active, onChannelActive calls start, which moves the status to START_HANDSHAKE
 * and asks LoginHelper to log in; the listener then advances the status to LOGIN_SUCCESS. The uid
 * field is shared state: it blocks duplicate connects, is written into outgoing messages and
 * headers, and is cleared by logout.
 */
package com.wellara.luban.comm.conn.conn;

import android.text.TextUtils;

import com.wellara.luban.comm.conn.ConfigurationManager;
import com.wellara.luban.comm.conn.ConnectionConfiguration;
import com.wellara.luban.comm.conn.core.ConnStateObserver;
import com.wellara.luban.comm.conn.core.InkeConnException;
import com.wellara.luban.comm.conn.core.InkeProtocol;
import com.wellara.luban.comm.conn.core.constant.Basic;
import com.wellara.luban.comm.conn.core.constant.Cmd;
import com.wellara.luban.comm.conn.core.constant.Mark;
import com.wellara.luban.comm.conn.core.constant.ResCode;
import com.wellara.luban.comm.conn.core.handler.heartbeat.Heartbeat;
import com.wellara.luban.comm.conn.core.handler.login.ILoginListener;
import com.wellara.luban.comm.conn.core.handler.login.LoginHelper;
import com.wellara.luban.comm.conn.core.handler.validate.ValidateIdentity;
import com.wellara.luban.comm.conn.core.uint.UInt16;
import com.wellara.luban.comm.conn.core.uint.UInt32;
import com.wellara.luban.comm.conn.core.uint.UInt64;
import com.wellara.luban.comm.conn.core.util.ConnLog;
import com.wellara.luban.comm.conn.core.util.ConnUtils;
import com.wellara.luban.comm.conn.subscribe.Subscriber;
import com.quavatro.ingkee.logger.IKLog;

import io.netty.util.concurrent.Future;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnManager implements ConnStateObserver {

    private static final String TAG = "ConnManager";

    /**
     * Read without the lock by send and other methods; shutdown sets it to null.
     */
    private volatile Connection mConnection;

    private LoginHelper mLoginHelper;

    /**
     * Set by connect and handed to start only on the next channel activation, then cleared.
     */
    private Callback loginCallback;
    /**
     * Non-null while a connect is active or in progress; logout resets it to null so that connect
     * can run again.
     */
    private UInt64 uid = null;

    /**
     * Read from ConfigurationManager once, when the manager is constructed.
     */
    private final ConnectionConfiguration configuration = ConfigurationManager.getConfig();

    public ConnManager(ConnFactory factory, List<ConnStateObserver> observers) {
        mConnection = factory.create(observers);
    }

    /**
     * 开启长链连接
     *
     * @param uid           用户 uid
     * @param loginCallback 登录结果回调
     * @param subscribers   初始化订阅数据
     */
    public synchronized void connect(final UInt64 uid, final Callback loginCallback, Map<String, Subscriber> subscribers) {
        // A second connect while uid is set fails with CODE_CONNECT_HAS_START and changes no
        // state.
        if (this.uid != null) {
            loginCallback.onFail(Callback.CODE_CONNECT_HAS_START, new InkeConnException("已开启或正在开启，不能重复开启"), null);
            return;
        }
        this.uid = uid;
        this.loginCallback = loginCallback;

        // 初始化时的订阅者
        if (subscribers != null && subscribers.size() > 0) {
            // Each initial subscriber subscribes with the no-op callback, so its result is
            // ignored.
            for (Subscriber subscriber : subscribers.values()) {
                subscriber.subscribe(Callback.empty);
            }
        }

        // A connect after logout keeps the helpers that the first one registered on this
        // connection (its channel encrypts through that LoginHelper); a link still up logs in now.
        if (mLoginHelper != null) {
            if (mConnection.isChannelActive()) {
                onChannelActive();
            } else {
                mConnection.createConnect("process start");
            }
            return;
        }

        // loginSuccess reports the field, the uid that start logged in, not connect's parameter.
        mLoginHelper = new LoginHelper(this, new ILoginListener() {
            @Override
            public void handshakeSuccess() {

                // 标记状态为“握手成功”。
                mConnection.setConnectionStatus(ConnectStatus.HANDSHAKE_SUCCESS);

                // 随后进入“开始登录”状态。
                mConnection.setConnectionStatus(ConnectStatus.START_LOGIN);
            }

            @Override
            public void loginSuccess() {
                mConnection.setConnectionStatus(ConnectStatus.LOGIN_SUCCESS);
                mConnection.onLoginSuccess(ConnManager.this.uid.rawValue);
            }

            @Override
            public void logoutSuccess() {
                // A logout reported by LoginHelper runs the local logout, which resets the status
                // and clears uid.
                logout();
            }
        });

        // Reached only on the first connect, because later connects return above, so each observer
        // is registered once per manager.
        mConnection.registerConnStateObserver(mLoginHelper);
        mConnection.registerConnStateObserver(new Heartbeat(this, configuration));
        mConnection.registerConnStateObserver(new ValidateIdentity(this, configuration));
        mConnection.registerConnStateObserver(this);
        // LoginHelper also serves as the channel's encryptor, which is why it is kept across later
        // connects.
        mConnection.setEncrypt(mLoginHelper);
        mConnection.createConnect("process start");
    }

    public synchronized void start(UInt64 uid, Callback callback) {
        // Login is allowed only at INIT, START_CONNECT or CONNECT_SUCCESS (0–2) and when not
        // logged in; for example, status 3 (START_HANDSHAKE) fails with CODE_CONNECT_HAS_START.
        // mLoginHelper exists only after connect has run.
        int connectStatus = getConnection().getConnectStatus();
        if (connectStatus <= ConnectStatus.CONNECT_SUCCESS && !isLogin()) {
            ConnLog.d(TAG, "start, login: ");

            mConnection.setConnectionStatus(ConnectStatus.START_HANDSHAKE);
            // Overwrites the uid stored by connect with the one passed in.
            setUid(uid);

            mLoginHelper.login(callback);
        } else {
            callback.onFail(Callback.CODE_CONNECT_HAS_START, new InkeConnException("已开启或正在开启，不能重复开启"), null);
        }
    }

    public synchronized void stop(final Callback callback) {
        ConnLog.d(TAG, "start, logout: ");
        // The status returns to INIT only on a successful logout; on failure it stays at
        // START_LOGIN_OUT and the caller gets the failure.
        mConnection.setConnectionStatus(ConnectStatus.START_LOGIN_OUT);

        // 调用登出接口，登出成功后将状态重置为初始状态
        mLoginHelper.logout(new Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                mConnection.setConnectionStatus(ConnectStatus.INIT);
                callback.onSuccess(response);
            }

            @Override
            public void onFail(int code, Throwable throwable, JSONObject response) {
                callback.onFail(code, throwable, response);
            }
        });
    }

    /**
     * Wraps the JSON with the uid and gid and places it in a fresh protocol from create, so it
     * carries a new seq and the long-uid header.
     */
    public Future<Void> send(UInt16 cmd, JSONObject json, final Callback callback) {
        // 协议转换
        String rawText = wrapAsOutBoundMsg(json);
        InkeProtocol protocol = create(cmd);
        protocol.text = rawText;

        return mConnection.send(protocol, callback);
    }

    public Future<Void> send(InkeProtocol protocol,
                             Callback callback) {
        return mConnection.send(protocol, callback);
    }

    /**
     * Produces {"uid":…,"bus_buf":json}. The caller's json gets gid and clientId added only when
     * the connection has a non-empty gid; for example, uid 42 with gid "g1" gives
     * {"uid":42,"bus_buf":{…,"gid":"g1","clientId":…}}. uid must be set. If a JSON error occurs,
     * the plain json string is returned instead.
     */
    public String wrapAsOutBoundMsg(JSONObject json) {
        try {
            if (json != null && !TextUtils.isEmpty(mConnection.getGid())) {
                json.put("gid", mConnection.getGid());
                json.put("clientId", ConnUtils.getClientId(uid.rawValue));
            }
            JSONObject output = new JSONObject();
            output.put("uid", uid.rawValue);
            output.put("bus_buf", json);
            return output.toString();
        } catch (JSONException e) {
            IKLog.e(e, e.toString());
            return json.toString();
        }
    }

    /**
     * Same envelope as the object version, but without adding gid or clientId.
     */
    public String wrapAsOutBoundMsg(JSONArray jsonArray) {
        try {
            JSONObject output = new JSONObject();
            output.put("uid", uid.rawValue);
            output.put("bus_buf", jsonArray);
            return output.toString();
        } catch (JSONException e) {
            // 这种异常理论上是不可能的。
            throw new RuntimeException("impossible", e);
        }
    }

    public void setUid(UInt64 uid) {
        this.uid = uid;
    }

    public UInt64 getUid() {
        return uid;
    }

    /**
     * Builds a request header. protocol.uid is fixed at 0, and the real uid goes into headerInJson
     * as "long-uid"; when uid is null the header is "{}" and an error is logged. seq is generated
     * afresh on every call.
     */
    public InkeProtocol create(UInt16 cmd) {
        // 协议转换
        InkeProtocol protocol = new InkeProtocol();
        protocol.version = mConnection.getProtocolVersion();
        protocol.basic = Basic.NORMAL;
        protocol.cmd = cmd;
        protocol.session = configuration.getApkSession();
        protocol.seq = ConnUtils.genSeq();
        protocol.uid = UInt32.of(0L);
        protocol.rescode = ResCode.REQUEST_RESPONSE;
        protocol.body = InkeProtocol.EMPTY_BODY;
        protocol.mark = Mark.MARK_WITH_HEADER;

        JSONObject headerInJson = new JSONObject();
        try {
            if (uid != null) {
                headerInJson.put("long-uid", uid.rawValue);
            } else {
                ConnLog.e(TAG, "uid 不能为null", new Throwable("uid 不能为null"));
            }
        } catch (JSONException e) {
            ConnLog.e(TAG, "协议构建异常", e);
        }
        protocol.headerInJson = headerInJson.toString();

        return protocol;
    }

    public boolean isLogin() {
        // False before the first connect, because LoginHelper is created only there.
        if (mLoginHelper == null) {
            return false;
        }
        return mLoginHelper.isLogin();
    }

    public void refreshAtomInfo() {
        mLoginHelper.refreshAtomInfo();
    }

    /**
     * Adds liveid to the header JSON built by create; if that fails, the request is sent without
     * liveid. The send future is not returned.
     */
    public void syncHistoryMsg(String liveid, final Callback callback) {
        InkeProtocol protocol = create(Cmd.SYNC);
        try {
            JSONObject header;
            String headerInJson = protocol.headerInJson;
            if (TextUtils.isEmpty(headerInJson)) {
                header = new JSONObject();
            } else {
                header = new JSONObject(headerInJson);
            }
            header.put("liveid", liveid);
            protocol.headerInJson = header.toString();
        } catch (Exception e) {
            ConnLog.e(TAG, "添加liveid发生异常", e);
        }
        mConnection.send(protocol, callback);
    }

    public void fireUserEvent(Object event) {
        mConnection.fireUserEvent(event);
    }

    /**
     * 本地登出：状态回退到连接成功，清空 uid 并通知登出
     */
    public synchronized void logout() {
        // Falling back to CONNECT_SUCCESS lets start's status check pass on the next activation,
        // and clearing uid re-enables connect.
        mConnection.setConnectionStatus(ConnectStatus.CONNECT_SUCCESS);
        setUid(null);
        mConnection.onLogout();
    }

    /**
     * 主动关闭长链
     */
    public synchronized void shutdown() {
        // Marks the status SHOT_DOWN before closing. Afterwards getConnection returns null,
        // because the factory is used only in the constructor.
        if (mConnection != null) {
            mConnection.setConnectionStatus(ConnectStatus.SHOT_DOWN);
            mConnection.shutdown();
        }
        mConnection = null;
    }

    public synchronized Connection getConnection() {
        return mConnection;
    }

    /**
     * Called by the connection as an observer and directly by connect. The first activation
     * delivers connect's callback; later ones, such as after a reconnect, log in again with the
     * no-op callback.
     */
    @Override
    public void onChannelActive() {
        // 连接中可能会重登。
        if (loginCallback != null) {
            start(uid, loginCallback);
            loginCallback = null;
        } else {
            start(uid, Callback.empty);
        }

    }
}
