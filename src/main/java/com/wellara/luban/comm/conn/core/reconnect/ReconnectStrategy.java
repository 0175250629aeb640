/*
 * Base for reconnect policies that holds the connection they act on. init may set it only once,
 * and a second call throws IllegalStateException. getConn returns null before init.
 */
package com.wellara.luban.comm.conn.core.reconnect;

import com.wellara.luban.comm.conn.conn.Connection;

import java.util.concurrent.atomic.AtomicReference;

public abstract class ReconnectStrategy {
	private final AtomicReference<Connection> connRef = new AtomicReference<>(
			null);

	public Connection getConn() {
		return connRef.get();
	}

	public void init(Connection connection) {
		if (!connRef.compareAndSet(null, connection)) {
			throw new IllegalStateException("has initialized!");
		}
	}

	public abstract void reconnect(String reason);
}
