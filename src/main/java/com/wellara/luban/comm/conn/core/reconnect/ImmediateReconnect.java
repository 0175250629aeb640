/*
 * Reconnects at once, on the calling thread, with no delay.
 */
package com.wellara.luban.comm.conn.core.reconnect;

public class ImmediateReconnect extends ReconnectStrategy {
	@Override
	public void reconnect(String reason) {
		getConn().createConnect(reason);
	}
}
