/*
 * Reports the result of a subscribe or unsubscribe request for one subscription: the action,
 * success, response code and elapsed time. HttpBackup stops polling only on a successful subscribe
 * result for its own ID.
 */
package com.wellara.luban.comm.conn.subscribe.event;

import com.wellara.luban.comm.conn.core.uint.UInt16;

/**
 * 订阅结果 event
 * 订阅/退订事件
 */
public class SubscribeResultEvent extends SubscribeBaseEvent {
    public final UInt16 action;
    public final boolean success;
    public final UInt16 resCode;
    public final long cost;

    public SubscribeResultEvent(UInt16 action, boolean success, UInt16 resCode, long cost, String subscribeID) {
        super(subscribeID);
        this.action = action;
        this.success = success;
        this.resCode = resCode;
        this.cost = cost;
    }
}
