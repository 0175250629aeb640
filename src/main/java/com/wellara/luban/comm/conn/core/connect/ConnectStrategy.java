/*
 * Contract for opening a Netty channel for a Connection: start an attempt, ask whether it is in
 * flight, cancel it, and fetch the active channel.
 */
package com.wellara.luban.comm.conn.core.connect;

import com.wellara.luban.comm.conn.conn.Connection;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;

public interface ConnectStrategy {
    void connect(Bootstrap bootstrap, Connection connection);

    /**
     * @return true is connecting
     */
    boolean isConnecting();

    /**
     * cancel connecting
     */
    void cancelConnect();

    Channel getActiveChannel();
}
