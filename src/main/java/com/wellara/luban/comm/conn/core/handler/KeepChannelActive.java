/*
 * Watches connection state and forces a reconnect when the channel is down but the connection has
 * not been shut down. From onConnectStart a check runs every second on the configured executor. An
 * inactive-channel notice runs the same check at once, any TimeoutEvent reconnects without
 * checking, and shutdown cancels the periodic task.
 */
package com.wellara.luban.comm.conn.core.handler;

import com.wellara.luban.comm.conn.ConnectionConfiguration;
import com.wellara.luban.comm.conn.conn.Connection;
import com.wellara.luban.comm.conn.core.ConnStateObserver;
import com.wellara.luban.comm.conn.core.time.TimeoutEvent;
import com.wellara.luban.comm.conn.core.util.ConnUtils;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 保证连接活跃
 */
public class KeepChannelActive implements ConnStateObserver {

    private final ConnectionConfiguration configuration;
    private final Connection conn;
    private ScheduledFuture<?> liveCheckFuture;

    public KeepChannelActive(Connection conn, ConnectionConfiguration configuration) {
        this.configuration = configuration;
        this.conn = conn;
    }

    @Override
    public void onConnectStart() {
        // Locked together with onShutdown so that a restart and a shutdown cannot interleave while
        // the future field is being cancelled and replaced.
        synchronized (this) {
            ConnUtils.cancelFuture(liveCheckFuture);

            liveCheckFuture = configuration.executorService().scheduleAtFixedRate(
                    () -> this.check("routine check"),
                    1, 1, TimeUnit.SECONDS
            );
        }
    }

    private void check(final String reason) {
        // The shutdown test keeps a connection that has been shut down from being reopened by this
        // check.
        if (!conn.isChannelActive() && !conn.isShutdown()) {
            conn.reconnect(reason + ", " + conn);
        }
    }

    @Override
    public void onUserEvent(final Object event) {
        if (event instanceof TimeoutEvent) {
            int code = ((TimeoutEvent) event).code;
            conn.reconnect("timeout-" + code);
        }
    }

    @Override
    public void onChannelInActive() {
        check("channelInActive");
    }

    @Override
    public void onShutdown() {
        synchronized (this) {
            ConnUtils.cancelFuture(liveCheckFuture);
        }
    }
}
