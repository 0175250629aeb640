package com.wellara.luban.comm.api;

import org.json.JSONObject;

/**
 * Result of a long-connection call: code 0 is success.
 */
public interface ConnCallback {
    void onResponse(int code, String message, JSONObject response);

    ConnCallback empty = (code, message, response) -> {
    };
}
