/*
 * Declares the hooks a sender uses to stamp an id on an outgoing message and to match replies to
 * requests.
 */
package com.wellara.luban.comm.conn.extend.send;

import com.wellara.luban.comm.conn.core.InkeProtocol;

import org.json.JSONObject;

public interface CallbackSupport {

  void addMsgId(Msg msg, String id);

  boolean isBusinessResponse(Msg msg, JSONObject data);

  boolean isSeqResponse(InkeProtocol request, InkeProtocol response);
}
