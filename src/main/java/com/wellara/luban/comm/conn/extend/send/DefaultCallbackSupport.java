/*
 * Default matching rules: the message id lives under the body object "b" of the JSON payload, and
 * a reply matches a request only when both carry the same non-null sequence number.
 */
package com.wellara.luban.comm.conn.extend.send;

import android.text.TextUtils;

import com.wellara.luban.comm.conn.core.InkeProtocol;

import org.json.JSONException;
import org.json.JSONObject;

class DefaultCallbackSupport implements CallbackSupport {
  static final DefaultCallbackSupport outInstance = new DefaultCallbackSupport();

  @Override
  public void addMsgId(Msg msg, String id) {
    //noinspection deprecation
    putId(id, msg.data);
  }

  @Deprecated
  private void putId(String id, JSONObject data) {
    // Without a "b" object the id is not written and no error is raised.
    final JSONObject bodyJson = data.optJSONObject("b");
    if (bodyJson != null) {
      try {
        bodyJson.put("id", id);
      } catch (JSONException e) {
        throw new RuntimeException("impossible", e);
      }
    }
  }

  @Deprecated
  private String getId(JSONObject data) {
    final JSONObject dataJson = data.optJSONObject("b");
    if (dataJson != null) {
      return dataJson.optString("id");
    }
    // With no body the result is null, which equals msg.id only when that id is null too.
    return null;
  }

  @Override
  public boolean isBusinessResponse(Msg msg, JSONObject data) {
    //noinspection deprecation
    return TextUtils.equals(msg.id, getId(data));
  }

  @Override
  public boolean isSeqResponse(InkeProtocol request, InkeProtocol response) {
    // Two null sequence numbers do not count as a match.
    return request.seq != null && response.seq != null && request.seq.intValue() == response.seq.intValue();
  }
}
