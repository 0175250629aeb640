/*
 * Fans out each inbound message to every registered MsgObserver: ConnUtils.parseBusBufJson turns
 * the message text into JSON objects, and each object is handed to all observers in registration
 * order.
 */
package com.wellara.luban.comm.conn.core.msgcenter;

import com.wellara.luban.comm.conn.core.ConnStateObserver;
import com.wellara.luban.comm.conn.core.InkeProtocol;
import com.wellara.luban.comm.conn.core.util.ConnUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class MessageCenter implements ConnStateObserver {

    private final List<MsgObserver> observerList = new CopyOnWriteArrayList<>();

    public void addMsgObserver(MsgObserver observer) {
        observerList.add(observer);
    }

    public void removeMsgObserver(MsgObserver msgObserver) {
        // Matches by reference; the copy-on-write list iterates over a snapshot, so removing
        // inside the loop does not throw.
        for (MsgObserver registered : observerList) {
            if (registered == msgObserver) {
                observerList.remove(registered);
            }
        }
    }

    @Override
    public void onChannelRead(InkeProtocol msg) {
        publishNewMsg(msg);
    }

    public final void publishNewMsg(InkeProtocol protocol) {

        ConnUtils.parseBusBufJson(protocol.text, jsonObject -> dispatcherMsg(jsonObject));
    }

    private void dispatcherMsg(JSONObject jsonObject) {
        for (MsgObserver observer : observerList) {
            observer.onNewMsg(jsonObject);
        }
    }
}
