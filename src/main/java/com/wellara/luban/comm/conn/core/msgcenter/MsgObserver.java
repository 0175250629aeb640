/*
 * Callback that receives each JSON message a dispatcher routes to it.
 */
package com.wellara.luban.comm.conn.core.msgcenter;

import org.json.JSONObject;

public interface MsgObserver {
    void onNewMsg(JSONObject msg);
}
