/*
 * Makes one connect attempt to the next address the Connection hands out and reports the outcome
 * through the Connection's start, success, cancel and failure callbacks. The single future is kept
 * so the synchronized queries can report progress, cancel it, or return its channel once active.
 */
package com.wellara.luban.comm.conn.core.connect;

import android.content.Context;

import com.wellara.luban.comm.conn.ConfigurationManager;
import com.wellara.luban.comm.conn.conn.Connection;
import com.wellara.luban.comm.conn.core.InkeConnException;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.util.ConnLog;
import com.wellara.luban.comm.conn.core.util.ConnUtils;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;

import xin.banana.base.Optional;

public class SimpleConnectStrategy implements ConnectStrategy {

    private final static String TAG = "SimpleConnectStrategy";
    private Context context = ConfigurationManager.getAppContext();

    /**
     * Future of the latest attempt: null until a connect passes the network and address checks,
     * and overwritten by each later attempt.
     */
    private ChannelFuture connectFuture;

    public SimpleConnectStrategy() {

    }

    @Override
    public void connect(Bootstrap bootstrap, Connection connection) {
        final long startConnectTime = ConnUtils.nowInMills();
        connection.onConnectStart();
        if (!ConnUtils.isNetworkConnected(context)) {
            ConnLog.i(TAG, "网络未连接");
            connection.onConnectFailed(new InkeConnException.NoNetWorkException(), 0);
            return;
        }

        // Only one address is drawn per call; an invalid one fails with zero elapsed time instead
        // of trying another address.
        final ConnSocketAddress addr = connection.getNextConnectAddr();

        if (!ConnSocketAddress.isValidAddress(addr)) {
            connection.onConnectFailed(new InkeConnException.InvalidConnAddressException("host invalid"), 0);
            return;
        }

        // connect itself is not synchronized, so the field is written, with the connect, under the
        // lock that isConnecting, cancelConnect and getActiveChannel hold: a channel that turns
        // active before connect returns waits for the field.
        final ChannelFuture future;
        synchronized (SimpleConnectStrategy.this) {
            future = bootstrap.connect(addr.ip, addr.port);
            this.connectFuture = future;
        }
        // Unlike the parallel strategy, cancellation is reported through onConnectCanceled;
        // elapsed time runs from the start of connect, so it includes the checks above.
        future.addListener(f -> {
                    long useTime = ConnUtils.nowInMills() - startConnectTime;
                    if (f.isSuccess()) {
                        connection.onConnectSuccess(addr, useTime);
                    } else if (f.isCancelled()) {
                        connection.onConnectCanceled(addr, useTime);
                    } else {
                        connection.onConnectFailed(f.cause(), useTime);
                    }
                });
    }


    @Override
    public synchronized boolean isConnecting() {
        return connectFuture != null && !connectFuture.isDone();
    }

    /**
     * Does nothing before the first attempt; a finished future is not cancelled, but its channel
     * is still handed to closeChannel.
     */
    @Override
    public synchronized void cancelConnect() {
        if (connectFuture == null) {
            return;
        }
        if (!connectFuture.isDone()) {
            connectFuture.cancel(true);
        }
        ConnUtils.closeChannel(connectFuture, TAG); // 关闭连接
    }

    /**
     * Null when no attempt exists, its channel is null, or the channel is not active.
     */
    @Override
    public synchronized Channel getActiveChannel() {
        return Optional.ofNullable(connectFuture)
                .map(ChannelFuture::channel)
                .filter(Channel::isActive)
                .orElseGet(() -> null);
    }
}
