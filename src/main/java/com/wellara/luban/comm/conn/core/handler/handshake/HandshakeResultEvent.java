/*
 * Immutable record of one handshake reply, fired as a user event: success as judged by
 * ConnUtils.isSuccess, the response code, and cost, the difference between two
 * ConnUtils.nowInMills readings.
 */
package com.wellara.luban.comm.conn.core.handler.handshake;

import com.wellara.luban.comm.conn.core.uint.UInt16;

/**
 * 握手结果
 */
public final class HandshakeResultEvent {
    public final boolean success;
    public final UInt16 resCode;
    public final long cost;

    public HandshakeResultEvent(final boolean success, final UInt16 resCode, final long cost) {
        this.success = success;
        this.resCode = resCode;
        this.cost = cost;
    }

    @Override
    public String toString() {
        return "HandshakeResultEvent{" +
                "success=" + success +
                ", resCode=" + resCode +
                ", cost=" + cost +
                '}';
    }
}
