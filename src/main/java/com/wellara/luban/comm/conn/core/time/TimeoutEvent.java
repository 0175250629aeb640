package com.wellara.luban.comm.conn.core.time;

/**
 * Pairs one of the timeout codes below with the cost value reported for it; a subscribe or
 * unsubscribe timeout also names its subscribe ID, as every subscriber on the connection hears it.
 */
public class TimeoutEvent {
	public static final int HANDSHAKE_TIMEOUT = 0;
	public static final int LOGIN_TIMEOUT = 1;
	public static final int SUBSCRIBE_TIMEOUT = 2;
	public static final int UNSUBSCRIBE_TIMEOUT = 3;
	public static final int LOGOUT_TIMEOUT = 4;

	public final int code;
	public final long cost;
	public final String subscribeID;

	public TimeoutEvent(int code, long cost) {
		this(code, cost, null);
	}

	public TimeoutEvent(int code, long cost, String subscribeID) {
		this.code = code;
		this.cost = cost;
		this.subscribeID = subscribeID;
	}

	@Override
	public String toString() {
		return "TimeoutEvent{" + "code=" + code + ", cost=" + cost + '}';
	}
}
