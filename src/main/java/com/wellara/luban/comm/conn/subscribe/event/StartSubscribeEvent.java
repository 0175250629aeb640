/*
 * Event signalling that a subscribe operation for the given subscription ID starts.
 */
package com.wellara.luban.comm.conn.subscribe.event;

/**
 * 开始订阅操作
 */
public class StartSubscribeEvent extends SubscribeBaseEvent {
    public StartSubscribeEvent(String subscribeID) {
        super(subscribeID);
    }
}
