/*
 * Reconnects a Connection through a Backoff, so repeated reconnect calls are spaced by a delay
 * that grows per attempt up to a cap. init binds the connection and registers this strategy as its
 * state observer. A successful connect resets the delay to its start value, which also cancels any
 * pending retry.
 */
package com.wellara.luban.comm.conn.core.reconnect;

import com.wellara.luban.comm.conn.ConnectionConfiguration;
import com.wellara.luban.comm.conn.conn.Connection;
import com.wellara.luban.comm.conn.core.ConnStateObserver;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.time.Backoff;

public class BackoffReconnect extends ReconnectStrategy implements
		ConnStateObserver {
	private final Backoff backoff;
	private final ConnectionConfiguration configuration;

	public BackoffReconnect(ConnectionConfiguration configuration,
			int startDelayInMills, float multiplier, int maxDelayInMills) {
		this.backoff = new Backoff(startDelayInMills, multiplier,
				maxDelayInMills);
		this.configuration = configuration;
	}

	@Override
	public void init(Connection connection) {
		super.init(connection);
		connection.registerConnStateObserver(this);
	}

	@Override
	public void reconnect(String reason) {
		// Retries are scheduled on the configuration's executor service, and the reason is passed
		// on to createConnect.
		backoff.retry(configuration.executorService(),
				() -> getConn().createConnect(reason));
	}

	@Override
	public void onConnectSuccess(ConnSocketAddress address, long cost) {
		backoff.reset();
	}

	@Override
	public void onShutdown() {
		backoff.reset();
		backoff.cancelRetry();
	}
}
