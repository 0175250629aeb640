package com.wellara.luban.comm.conn.core.time;

/**
 * Pairs one of the timeout codes below with the cost value reported for it.
 */
public class TimeoutEvent {
	public static final int HANDSHAKE_TIMEOUT = 0;
	public static final int LOGIN_TIMEOUT = 1;
	public static final int SUBSCRIBE_TIMEOUT = 2;
	public static final int UNSUBSCRIBE_TIMEOUT = 3;
	public static final int LOGOUT_TIMEOUT = 4;

	public final int code;
	public final long cost;

	public TimeoutEvent(int code, long cost) {
		this.code = code;
		this.cost = cost;
	}

	@Override
	public String toString() {
		return "TimeoutEvent{" + "code=" + code + ", cost=" + cost + '}';
	}
}
