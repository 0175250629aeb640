/*
 * Sends the logout request with the configured atomInfo and turns the server's LOGOUT reply into a
 * LogoutResultEvent. logout arms a timeout that fires a LOGOUT_TIMEOUT event unless a reply
 * cancels it, and reLogout schedules another logout through the backoff. A successful reply clears
 * the connection's gid, and onShutdown cancels any pending retry and timeout.
 */
package com.wellara.luban.comm.conn.core.handler.login;

import com.wellara.luban.comm.conn.ConfigurationManager;
import com.wellara.luban.comm.conn.ConnectionConfiguration;
import com.wellara.luban.comm.conn.conn.Callback;
import com.wellara.luban.comm.conn.conn.ConnManager;
import com.wellara.luban.comm.conn.conn.Connection;
import com.wellara.luban.comm.conn.core.InkeProtocol;
import com.wellara.luban.comm.conn.core.constant.Cmd;
import com.wellara.luban.comm.conn.core.time.Backoff;
import com.wellara.luban.comm.conn.core.time.Timeout;
import com.wellara.luban.comm.conn.core.time.TimeoutEvent;
import com.wellara.luban.comm.conn.core.util.ConnLog;
import com.wellara.luban.comm.conn.core.util.ConnUtils;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class Logout {

    private static final String TAG = "Logout";

    /**
     * Retry schedule for reLogout; a logout reply resets it and shutdown cancels it.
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

    public Logout(ConnManager connManager) {
        this.mConnManager = connManager;
        this.config = ConfigurationManager.getConfig();
        this.mConnection = mConnManager.getConnection();
        // The logout timeout length is taken from the configured login timeout.
        this.timeout = new Timeout(config.executorService(), config.getLoginTimeoutInMills(),
                                   TimeUnit.MILLISECONDS);
    }

    public void logout(Callback callback) {
        JSONObject atomInfo = config.getAtomInfo();

        mConnManager.send(Cmd.LOGOUT, atomInfo, new Callback() {
            @Override
            public void onFail(int code, Throwable throwable, JSONObject object) {
                ConnLog.e(TAG, "logout send failed", throwable);
                // A null callback is tolerated; send results are then only logged.
                if (callback != null) {
                    callback.onFail(code, throwable, object);
                }
            }

            @Override
            public void onSuccess(JSONObject object) {
                ConnLog.i(TAG, "logout send success");
                if (callback != null) {
                    callback.onSuccess(object);
                }
            }
        });

        // Armed after the send; a LOGOUT reply or onShutdown cancels it.
        timeout.startCheck(() -> {
            mConnManager.fireUserEvent(new TimeoutEvent(TimeoutEvent.LOGOUT_TIMEOUT, timeout.getTimeoutInMills()));
        });
    }

    public void onChannelRead(InkeProtocol protocol) {
        if (Cmd.LOGOUT.equals(protocol.cmd)) {
            // 退出登录 接收
            onLogoutResponse(protocol);
        }
    }

    private void onLogoutResponse(InkeProtocol protocol) {
        ConnLog.i(TAG, "logout response: " + protocol);

        // Any reply, success or failure, resets the backoff and stops the timeout; a failed result
        // is retried by the LogoutResultEvent handler, not here.
        retry.reset();
        timeout.cancel();

        final boolean success = ConnUtils.isSuccess(protocol);
        if (success) {
            isLoginSuccess = false;
            // 离开了，就需要清除掉gid了
            mConnection.setGid(null);
        }
        // The event is fired for both outcomes so the listener side can report or retry.
        mConnManager.fireUserEvent(new LogoutResultEvent(protocol.text, protocol.rescode));
    }

    public void reLogout(Callback callback) {
        // Null becomes Callback.empty so the retried logout always has a callback to report to.
        final Callback finalCallback = callback == null ? Callback.empty : callback;
        retry.retry(config.executorService(), new Runnable() {
            @Override
            public void run() {
                logout(finalCallback);
            }
        });
    }

    public void onShutdown() {
        retry.cancelRetry();
        timeout.cancel();
    }
}
