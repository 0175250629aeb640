/*
 * Sends the login request carrying the configured atomInfo, tracks whether login has succeeded,
 * and turns the server's LOGIN reply into a LoginResultEvent. login arms a timeout that fires a
 * LOGIN_TIMEOUT event unless a reply cancels it, and reLogin schedules another login through the
 * backoff. A RE_HANDSHAKE result on any other command flags the next login as a reload.
 * refreshAtomInfo reuses the LOGIN command, so a flag tells onLoginResponse to swallow that reply
 * instead of treating it as a login result.
 */
package com.wellara.luban.comm.conn.core.handler.login;

import com.wellara.luban.comm.conn.ConfigurationManager;
import com.wellara.luban.comm.conn.ConnectionConfiguration;
import com.wellara.luban.comm.conn.conn.Callback;
import com.wellara.luban.comm.conn.conn.ConnManager;
import com.wellara.luban.comm.conn.conn.Connection;
import com.wellara.luban.comm.conn.core.InkeProtocol;
import com.wellara.luban.comm.conn.core.constant.Cmd;
import com.wellara.luban.comm.conn.core.constant.ResCode;
import com.wellara.luban.comm.conn.core.time.Backoff;
import com.wellara.luban.comm.conn.core.time.Timeout;
import com.wellara.luban.comm.conn.core.time.TimeoutEvent;
import com.wellara.luban.comm.conn.core.util.ConnLog;
import com.wellara.luban.comm.conn.core.util.ConnUtils;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class Login {

    private static final String TAG = "Login";

    /**
     * Retry schedule shared by every reLogin; a login reply resets it and shutdown cancels any
     * pending retry.
     */
    private final Backoff retry = new Backoff(400, 1.5f, 2000);

    private final ConnectionConfiguration config;
    private final Connection mConnection;

    private final ConnManager mConnManager;
    private final Timeout timeout;

    /* 为true的时候表明登录成功  */
    private volatile boolean isLoginSuccess;

    /* 登录开始的时间戳 */
    private volatile long loginStartTime = ConnUtils.nowInMills();

    /* reload任务 */
    private volatile boolean isReload = false;

    /* 正在刷新 atomInfo */
    private volatile boolean isRefreshAtomInfo = false;

    public Login(ConnManager connManager) {
        this.mConnManager = connManager;
        this.config = ConfigurationManager.getConfig();
        this.mConnection = mConnManager.getConnection();
        this.timeout = new Timeout(config.executorService(), config.getLoginTimeoutInMills(),
                                   TimeUnit.MILLISECONDS);
    }

    public void login(Callback callback) {
        // A new login clears any pending refresh so its reply is handled as a real login result.
        this.isRefreshAtomInfo = false;
        this.loginStartTime = ConnUtils.nowInMills();
        JSONObject atomInfo = config.getAtomInfo();
        // 说明这个之前收到了重连的命令了。。
        if (isReload) {
            // 认为这次是重连，需要把这个命令，reload字段
            markReload(atomInfo);
            // Cleared once used, so only the first login after a re-handshake notice carries
            // is_reload.
            isReload = false;
        }

        mConnManager.send(Cmd.LOGIN, atomInfo, new Callback() {
            @Override
            public void onFail(int code, Throwable throwable, JSONObject object) {
                ConnLog.e(TAG, "login send failed", throwable);
                callback.onFail(code, throwable, object);
            }

            @Override
            public void onSuccess(JSONObject object) {
                ConnLog.i(TAG, "login send success");
                callback.onSuccess(object);
            }
        });

        // The timeout is armed after the send; a LOGIN reply cancels it in onLoginResponse,
        // otherwise a LOGIN_TIMEOUT event goes out through the connection manager.
        timeout.startCheck(() -> {
            mConnManager.fireUserEvent(new TimeoutEvent(TimeoutEvent.LOGIN_TIMEOUT, timeout.getTimeoutInMills()));
        });
    }

    /**
     * 重新发送 atomInfo，其回复不按登录结果处理
     */
    public void refreshAtomInfo() {
        // Set before sending so a reply that arrives right away is recognised as the refresh
        // reply.
        this.isRefreshAtomInfo = true;
        JSONObject atomInfo = config.getAtomInfo();
        mConnManager.send(Cmd.LOGIN, atomInfo, new Callback() {
            @Override
            public void onFail(int code, Throwable throwable, JSONObject object) {
                // No reply is expected after a failed send, so the flag is dropped here; otherwise
                // the next real login reply would be swallowed.
                isRefreshAtomInfo = false;
                ConnLog.e(TAG, "refreshAtomInfo send failed", throwable);
            }

            @Override
            public void onSuccess(JSONObject object) {
                ConnLog.i(TAG, "refreshAtomInfo send success");
            }
        });
    }

    private void markReload(JSONObject object) {
        try {
            object.put("is_reload", true);
        }
        catch (JSONException e) {
            // put with a String key and a boolean value is not expected to throw here, so the
            // checked exception is rethrown unchecked.
            throw new RuntimeException("impossible", e);
        }
    }

    public void onChannelRead(InkeProtocol protocol) {
        if (Cmd.LOGIN.equals(protocol.cmd)) {
            // 登陆回复
            onLoginResponse(protocol);
        } else {
            // 收到重新握手的消息，下次登录标记为 reload
            if (protocol.rescode.equals(ResCode.RE_HANDSHAKE)) isReload = true;
        }
    }

    private void onLoginResponse(InkeProtocol protocol) {
        ConnLog.i(TAG, "login response: " + protocol);
        // 刷新 atomInfo 的请求回复，不处理
        if (isRefreshAtomInfo) {
            isRefreshAtomInfo = false;
            return;
        }

        // Any real reply, success or failure, resets the backoff and stops the login timeout; a
        // failure is retried by the LoginResultEvent handler, not here.
        retry.reset();
        timeout.cancel();

        final boolean success = ConnUtils.isSuccess(protocol);
        if (success) {
            isLoginSuccess = true;
            parseAndSaveGid(protocol);
        } else {
            ConnLog.w(TAG, "login failed, reLogin");
        }
        // Elapsed time since login started; a login begun at 5000 and answered at 5300 reports
        // cost 300.
        long cost = ConnUtils.nowInMills() - loginStartTime;
        mConnManager.fireUserEvent(new LoginResultEvent(protocol.text, protocol.rescode, cost));
    }

    public void reLogin(Callback callback) {
        // A null callback becomes Callback.empty so the retried login never calls through null.
        final Callback finalCallback = callback == null ? Callback.empty : callback;
        retry.retry(config.executorService(), new Runnable() {
            @Override
            public void run() {
                login(finalCallback);
            }
        });
    }

    private void parseAndSaveGid(InkeProtocol protocol) {
        ConnUtils.parseBusBufJson(protocol.text, busBuf -> {
            String gid = busBuf.optString("gid");
            ConnLog.i(TAG, "login result, gid: " + gid + ", retCode: " + busBuf.optInt("retcode"));
            mConnection.setGid(gid);
        });
    }

    public boolean isLogin() {
        return isLoginSuccess;
    }

    public void onChannelInActive() {
        this.isLoginSuccess = false;
    }

    public void onShutdown() {
        this.isLoginSuccess = false;
        // Shutdown also cancels a scheduled retry and an armed timeout, so neither fires after the
        // connection is gone.
        retry.cancelRetry();
        timeout.cancel();
    }
}
