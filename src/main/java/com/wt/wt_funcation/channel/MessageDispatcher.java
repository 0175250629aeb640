/*
 * Callback that native listeners implement to receive typed messages from Flutter.
 */
package com.wt.wt_funcation.channel;

/**
 * 消息中心
*/
public interface MessageDispatcher {
    void dealMessageHandler(String type,String message);
}
