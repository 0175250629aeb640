/*
 * Routes inbound messages to observers registered with a proto and ev pair: each JSON object
 * parsed from the message text is offered to every MsgDispatcher, which receives the event name,
 * the ms array and the whole object.
 */
package com.wellara.luban.comm.conn.core.msgcenter;

import com.wellara.luban.comm.conn.core.ConnStateObserver;
import com.wellara.luban.comm.conn.core.InkeProtocol;
import com.wellara.luban.comm.conn.core.util.ConnUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgConnStateObserver implements ConnStateObserver {
    private final List<MsgDispatcher> dispatcherList = new CopyOnWriteArrayList<>();

    public void registerMsgObserver(String proto, String ev, MsgObserver msgObserver) {
        dispatcherList.add(new MsgDispatcher(proto, ev, msgObserver));
    }

    public void unregisterMsgObserver(MsgObserver msgObserver) {
        // Compares observers by reference; removing from the copy-on-write list while iterating
        // its snapshot does not throw, so each dispatcher wrapping that observer is removed.
        for (MsgDispatcher dispatcher : dispatcherList) {
            if (dispatcher.msgObserver == msgObserver) {
                dispatcherList.remove(dispatcher);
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
        String ev = getEv(jsonObject);
        // Null when the object has no ms array; dispatchers receive it as it is.
        JSONArray jsonArray = jsonObject.optJSONArray("ms");
        for (MsgDispatcher dispatcher : dispatcherList) {
            dispatcher.dispatch(ev, jsonArray, jsonObject);
        }
    }

    private static String getEv(JSONObject jsonObject) {
        JSONObject b = jsonObject.optJSONObject("b");
        if (b == null) {
            // With no b object the event name is empty; a b object without ev also yields an empty
            // string through optString.
            return "";
        }

        return b.optString("ev");
    }
}
