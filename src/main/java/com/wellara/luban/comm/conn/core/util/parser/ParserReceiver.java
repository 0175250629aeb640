/*
 * Callback for each parsed JSON object, or for a reason when parsing yields none.
 */
package com.wellara.luban.comm.conn.core.util.parser;

import org.json.JSONObject;

public interface ParserReceiver {
    void onParse(JSONObject object);

    void onError(String reason);
}
