package com.wellara.luban.comm.conn.core.util.parser;

import com.wellara.luban.comm.conn.core.util.ConnUtils;

import org.json.JSONObject;

/**
 * The bus_buf objects of a reply's text, or an error when it holds none.
 */
public class BusbufJsonParser {

    public static void parse(String json, ParserReceiver receiver) {
        boolean[] found = {false};
        ConnUtils.parseBusBufJson(json, object -> {
            found[0] = true;
            receiver.onParse(object);
        });
        if (!found[0]) {
            receiver.onError("no bus_buf in: " + json);
        }
    }
}
