/*
 * Builds Connection objects for the connection layer. A flag fixed at construction picks a
 * parallel or simple connect strategy, and each connection gets a stat-log observer followed by
 * any observers the caller passes in.
 */
package com.wellara.luban.comm.facade.config;

import com.wellara.luban.comm.conn.conn.ConnFactory;
import com.wellara.luban.comm.conn.conn.Connection;
import com.wellara.luban.comm.conn.core.ConnStateObserver;
import com.wellara.luban.comm.conn.core.connect.ParallelConnectStrategy;
import com.wellara.luban.comm.conn.core.connect.SimpleConnectStrategy;
import com.wellara.luban.comm.conn.extend.log.ConnStatLog;

import java.util.List;

/**
 * 实际连接创建
 */
public class DefaultConnFactory implements ConnFactory {

    // 是否支持并发连接
    private final boolean supportParallelConnect;

    /**
     * With no argument the factory uses the simple, non-parallel strategy.
     */
    public DefaultConnFactory() {
        this(false);
    }

    public DefaultConnFactory(boolean supportParallelConnect) {
        this.supportParallelConnect = supportParallelConnect;
    }

    @Override
    public Connection create(List<ConnStateObserver> connStateObservers) {
        Connection connection = new Connection();

        // A fresh strategy instance is made per connection, so no strategy state is shared between
        // connections.
        connection.setConnectStrategy(supportParallelConnect ? new ParallelConnectStrategy()
                : new SimpleConnectStrategy());
        // The log observer is registered first, ahead of the caller's observers; a null observer
        // list is allowed and simply adds nothing more.
        connection.registerConnStateObserver(new ConnStatLog("Connection"));
        if (connStateObservers != null) {
            for (ConnStateObserver connStateObserver : connStateObservers) {
                connection.registerConnStateObserver(connStateObserver);
            }
        }

        return connection;
    }
}
