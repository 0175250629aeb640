package com.wellara.luban.comm.conn.core.msgcenter;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hands a message to its observer when its "b"."ev" is the registered ev and, for a non-empty
 * proto, one entry of its "ms" array has that "tp".
 */
class MsgDispatcher {
    final String proto;
    final String ev;
    final MsgObserver msgObserver;

    MsgDispatcher(String proto, String ev, MsgObserver msgObserver) {
        this.proto = proto;
        this.ev = ev;
        this.msgObserver = msgObserver;
    }

    void dispatch(String ev, JSONArray ms, JSONObject msg) {
        if (TextUtils.equals(this.ev, ev) && hasProto(ms)) {
            msgObserver.onNewMsg(msg);
        }
    }

    private boolean hasProto(JSONArray ms) {
        if (TextUtils.isEmpty(proto)) {
            return true;
        }
        for (int i = 0; ms != null && i < ms.length(); i++) {
            JSONObject entry = ms.optJSONObject(i);
            if (entry != null && proto.equals(entry.optString("tp"))) {
                return true;
            }
        }
        return false;
    }
}
