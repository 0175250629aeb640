/*
 * Builds the maps sent back to Flutter: dm_error holds the status code, 0 meaning success,
 * error_msg the failure text, and data the payload.
 */
package com.obronix.common.baselibcomponent.utils.flutter;

import com.obronix.common.baselibcomponent.utils.gson.NwGson;

import java.util.HashMap;
import java.util.Map;

public class FlutterResponse {
    private static final String KEY_CODE = "dm_error";
    private static final String KEY_ERROR_MSG = "error_msg";
    private static final String KEY_DATA = "data";

    private FlutterResponse() {

    }

    //默认状态成功
    public static Map<String, Object> success() {
        Map<String, Object> map = new HashMap<>();
        map.put(KEY_CODE, 0);
        return map;
    }

    /**
     * Converts any object to a map by a JSON round trip through NwGson, so nested numbers become
     * Long or Double; data that does not serialize to a JSON object throws a JsonParseException.
     */
    public static Map<String, Object> success(Object data) {
        String jsonStr = NwGson.get().toJson(data);
        HashMap hashMap = NwGson.get().fromJson(jsonStr, HashMap.class);

        return success(hashMap);
    }

    public static Map<String, Object> success(Map<String, Object> data) {
        Map<String, Object> map = success();

        map.put(KEY_DATA, data);
        return map;
    }

    public static Map<String, Object> error(int code, String errorMsg) {
        Map<String, Object> map = new HashMap<>();
        map.put(KEY_CODE, code);
        map.put(KEY_ERROR_MSG, errorMsg);
        return map;
    }
}
