/*
 * Sends a heartbeat packet on a fixed schedule while the user is logged in, and reports each
 * matching reply as a HeartbeatEvent. Login success starts the schedule, and shutdown or logout
 * stops it. start and stop share the object's monitor, so the future field is never assigned by
 * both at once. Each successful send stamps sendTime, and a reply measures its round trip from
 * that stamp.
 */
package com.wellara.luban.comm.conn.core.handler.heartbeat;

import com.wellara.luban.comm.conn.ConnectionConfiguration;
import com.wellara.luban.comm.conn.conn.Callback;
import com.wellara.luban.comm.conn.conn.ConnManager;
import com.wellara.luban.comm.conn.core.ConnStateObserver;
import com.wellara.luban.comm.conn.core.InkeProtocol;
import com.wellara.luban.comm.conn.core.constant.Cmd;
import com.wellara.luban.comm.conn.core.uint.UInt16;
import com.wellara.luban.comm.conn.core.util.ConnLog;
import com.wellara.luban.comm.conn.core.util.ConnUtils;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class Heartbeat implements ConnStateObserver {

    private static final String TAG = "Heartbeat";

    private final ConnManager conn;
    /**
     * Non-null exactly while a schedule is active; start refuses to schedule a second task, and
     * stop resets it to null so a later login can schedule again.
     */
    private volatile ScheduledFuture<?> heartbeatFuture;
    private final ConnectionConfiguration configuration;
    /**
     * Until the first successful send, a reply's round trip is measured from construction time.
     */
    private volatile long sendTime = ConnUtils.nowInMills();

    private final UInt16 cmd;

    public Heartbeat(ConnManager conn, ConnectionConfiguration configuration) {
        this.conn = conn;
        this.configuration = configuration;

        this.cmd = Cmd.HEART_BEAT_USER_CONNECTION;
    }

    @Override
    public void onChannelRead(InkeProtocol protocol) {
        // Only replies with the heartbeat command count; for example, a send stamped at 1000 and a
        // reply read at 1080 yield rtt 80.
        if (protocol.cmd.equals(cmd)) {
            ConnLog.d(TAG, "接收到心跳回包: " + protocol.rescode);
            conn.fireUserEvent(new HeartbeatEvent(ConnUtils.nowInMills() - sendTime));
        }
    }

    @Override
    public void onConnectStart() {

    }

    /**
     * 开启心跳
     */
    @Override
    public void onLoginSuccess(long uid) {
        start();
    }

    @Override
    public void onShutdown() {
        stop();
    }

    @Override
    public void onLogoutSuccess() {
        stop();
    }


    private synchronized void start() {
        if (heartbeatFuture != null) {
            return;
        }
        // 登陆成功，开始启动心跳
        heartbeatFuture = configuration.executorService().scheduleAtFixedRate(() -> sendHeartBeat(),
                2, configuration.heartbeatPeriodInSec, TimeUnit.SECONDS);
    }

    private void sendHeartBeat() {
        ConnLog.i(TAG, "发送心跳, conn:" + conn);
        conn.send(conn.create(cmd), new Callback() {
            @Override
            public void onFail(int code, Throwable throwable, JSONObject object) {
                ConnLog.e(TAG, "send heartbeat failed, code: " + code, throwable);
            }

            @Override
            public void onSuccess(JSONObject object) {
                ConnLog.d(TAG, "send heartbeat success");
                sendTime = ConnUtils.nowInMills();
            }
        });
    }

    private synchronized void stop() {
        ConnLog.d(TAG, "stop heartbeat, conn:" + conn);
        if (heartbeatFuture != null) {
            heartbeatFuture.cancel(true);
            heartbeatFuture = null;
        }
    }
}
