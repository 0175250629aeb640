/*
 * Base event type holding the subscription ID that the subscription events refer to.
 */
package com.wellara.luban.comm.conn.subscribe.event;

public class SubscribeBaseEvent {
    public String subscribeID;

    public SubscribeBaseEvent(String subscribeID) {
        this.subscribeID = subscribeID;
    }
}
