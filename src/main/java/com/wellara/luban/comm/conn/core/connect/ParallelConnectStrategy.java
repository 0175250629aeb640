/*
 * Races up to MAX_PARALLEL_CONNECT_COUNT TCP connects to distinct addresses from the Connection
 * and keeps the first that succeeds. A listener on each future either claims the win through an
 * AtomicBoolean and closes the rest, or records a failure. onConnectFailed fires only once every
 * attempt of the round has failed, and cancelled attempts count as failures. The object monitor
 * guards the published future list and each round's failure tally.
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
import io.netty.util.concurrent.Future;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ParallelConnectStrategy implements ConnectStrategy {
    private final static String TAG = "ParallelConnectStrategy";

    /**
     * 建立连接时候最多同时建立的TCP连接数量
     */
    public static volatile int MAX_PARALLEL_CONNECT_COUNT = 4;

    /**
     * Futures of the latest round: empty until the first connect, then replaced whole by each
     * later call.
     */
    private volatile List<ChannelFuture> mConnectFutures = Collections.emptyList();

    private final Context context = ConfigurationManager.getAppContext();


    /**
     * Calls getNextConnectAddr exactly MAX_PARALLEL_CONNECT_COUNT times and drops invalid results;
     * equal addresses are kept once, so with a count of 4 and only two distinct valid addresses
     * returned, two attempts are made.
     */
    private Set<ConnSocketAddress> selectAddrs(Connection connection) {
        Set<ConnSocketAddress> newAddrs = new HashSet<>();
        for (int i = 0; i < MAX_PARALLEL_CONNECT_COUNT; i++) {
            ConnSocketAddress addr = connection.getNextConnectAddr();
            if (ConnSocketAddress.isValidAddress(addr)) {
                newAddrs.add(addr);
            }
        }
        return newAddrs;
    }

    @Override
    public synchronized void connect(Bootstrap bootstrap, Connection connection) {
        long startConnectTime = ConnUtils.nowInMills();

        connection.onConnectStart();

        // With no network the round ends at once with zero elapsed time, and mConnectFutures keeps
        // the previous round's futures.
        if (!ConnUtils.isNetworkConnected(context)) {
            ConnLog.i(TAG, "网络未连接");
            connection.onConnectFailed(new InkeConnException.NoNetWorkException(), 0);
            return;
        }


        final Set<ConnSocketAddress> addrs = selectAddrs(connection);
        /// 如果新地址是空，应该是失败的
        if (addrs.isEmpty()) {
            connection.onConnectFailed(new InkeConnException.InvalidConnAddressException("address is empty"), (ConnUtils.nowInMills() - startConnectTime));
            return;
        }

        // total is the number of failures that must arrive before the round is declared failed;
        // counter, causes and the success flag belong to this round only, so a late listener from
        // an earlier round cannot touch them.
        final int total = addrs.size();
        final AtomicBoolean hasSuccess = new AtomicBoolean(false);
        final AtomicInteger counter = new AtomicInteger(0);
        final List<String> causes = new ArrayList<>();
        final List<ChannelFuture> connectFutures = new ArrayList<>();


        for (final ConnSocketAddress addr : addrs) {
            ConnLog.i(TAG, "start connect -> " + addr.ip + ":" + addr.port);
            final ChannelFuture connectFuture = bootstrap.connect(addr.ip, addr.port);
            connectFutures.add(connectFuture);
            connectFuture.addListener(future -> {
                if (future.isSuccess()) {
                    if (hasSuccess.compareAndSet(false, true)) { // 此处认为是第一个连接成功的
                        ConnLog.i(TAG, "first connection is Success -> " + addr.ip + ":" + addr.port);
                        // Losers are cancelled before success is reported. Their cancellations
                        // land in the failure branch, but the winner never counts as a failure, so
                        // failCount cannot reach total after a success. The strategy lock waits
                        // for connect to have added every attempt to the list.
                        synchronized (ParallelConnectStrategy.this) {
                            cancelOthers(connectFutures, connectFuture);
                        }
                        connection.onConnectSuccess(addr, ConnUtils.nowInMills() - startConnectTime);
                    } else {
                        // A success after the winner is closed right away so only one channel
                        // stays open.
                        ConnLog.i(TAG, "some one has connect success earlier -> " + addr.ip + ":" + addr.port);
                        ConnUtils.closeChannel(connectFuture, TAG);
                    }
                } else {

                    ConnLog.i(TAG, "connection fail -> " + addr.ip + ":" + addr.port + " Cause " + getCause(future));

                    // The lock keeps counter and the plain causes list consistent across
                    // listeners, so with total 3 onConnectFailed fires once, after the third
                    // failure, with a message like [msg, cancelled, msg].
                    synchronized (ParallelConnectStrategy.this) {
                        int failCount = counter.incrementAndGet();
                        causes.add(getCause(future));
                        if (failCount == total) {
                            connection.onConnectFailed(new InkeConnException(causes.toString()), ConnUtils.nowInMills() - startConnectTime);
                        }
                    }
                }
            });
        }

        // Published after every attempt has started. Because connect holds the lock, isConnecting,
        // cancelConnect and getActiveChannel see either the old list or the full new one.
        mConnectFutures = connectFutures;
    }

    /**
     * Cancellation is checked before cause(); a null cause gives "unknown fail", while a cause
     * without a message gives null.
     */
    private String getCause(Future<?> future) {
        if (future.isSuccess()) {
            return "success, impossible";
        }
        if (future.isCancelled()) {
            return "cancelled";
        }
        Throwable cause = future.cause();
        if (cause != null) {
            return cause.getMessage();
        }
        return "unknown fail";
    }

    /**
     * Cancels each pending future other than exclude and hands every one, finished or not, to
     * closeChannel; a null exclude matches none, which is how cancelConnect reaches them all.
     */
    private void cancelOthers(List<ChannelFuture> otherFutures, ChannelFuture exclude) {
        for (ChannelFuture otherFuture : otherFutures) {
            if (otherFuture == exclude) {
                continue;
            }

            if (!otherFuture.isDone()) {
                otherFuture.cancel(true);
            }
            ConnUtils.closeChannel(otherFuture, TAG); // 关闭连接
        }
    }

    /**
     * False before the first connect because the list starts empty.
     */
    @Override
    public synchronized boolean isConnecting() {
        for (ChannelFuture future : mConnectFutures) {
            if (!future.isDone()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Cancelled attempts reach the failure branch of their listeners, so if none had succeeded the
     * round ends in onConnectFailed.
     */
    @Override
    public synchronized void cancelConnect() {
        cancelOthers(mConnectFutures, null);
    }

    /**
     * Scans in start order and returns the first active channel, or null when none is active.
     */
    @Override
    public synchronized Channel getActiveChannel() {
        for (ChannelFuture connectFuture : mConnectFutures) {
            if (connectFuture.channel() != null && connectFuture.channel().isActive()) {
                return connectFuture.channel();
            }
        }
        return null;
    }
}
