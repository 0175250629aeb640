/*
 * Parses the decrypted handshake reply and keeps only its key field, which Handshake uses as the
 * session RC4 key; malformed JSON or a missing key is rethrown unchecked.
 */
package com.wellara.luban.comm.conn.core.handler.handshake;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 握手响应
 */
class Response {
    final String key;

    private Response(String key) {
        this.key = key;
    }

    static Response fromJson(final String json) {
        try {
            JSONObject object = new JSONObject(json);
            String key = object.getString("key");
            return new Response(key);
        } catch (JSONException e) {
            throw new RuntimeException("impossible", e);
        }
    }

    @Override
    public String toString() {
        return "Response{" +
                "key='" + key + '\'' +
                '}';
    }
}
