/*
 * Carries one heartbeat round trip, the nowInMills difference between the last successful send and
 * the reply.
 */
package com.wellara.luban.comm.conn.core.handler.heartbeat;

public class HeartbeatEvent {
  public final long rtt;

    public HeartbeatEvent(long rtt) {
        this.rtt = rtt;
    }

    @Override
    public String toString() {
        return "HeartbeatEvent{" +
               "rtt=" + rtt +
               '}';
    }
}
