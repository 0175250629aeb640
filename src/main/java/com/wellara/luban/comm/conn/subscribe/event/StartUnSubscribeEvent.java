/*
 * Event signalling that an unsubscribe operation for the given subscription ID starts.
 */
package com.wellara.luban.comm.conn.subscribe.event;

/**
 * 开始退订操作
 */
public class StartUnSubscribeEvent extends SubscribeBaseEvent {
    public StartUnSubscribeEvent(String subscribeID) {
        super(subscribeID);
    }
}
