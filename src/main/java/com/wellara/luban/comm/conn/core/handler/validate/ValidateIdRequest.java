/*
 * Holds the three fields of a server-initiated identity-check request and builds them from its
 * JSON body.
 */
package com.wellara.luban.comm.conn.core.handler.validate;

import org.json.JSONObject;

/**
 * 服务端发起的身份验证请求
 *
 * Request:
 *     {
 *         "key": "", // 用于校验的hash值
 *         "runcode": "", // 用于校验的随机串
 *         "time": 1231231231 // 服务端的时间戳
 *     }
 * Response:
 *     {
 *         "sign": "", // 用于校验的串
 *         "uid": 10000001 // 当前用户的uid
 *     }
 */

public class ValidateIdRequest {

    public final String key;
    public final String runCode;
    public final long time;


    public static ValidateIdRequest parse(JSONObject jsonObject) {
        // The opt getters turn a missing key or runcode into an empty string and a missing time
        // into 0, so absent fields do not make parsing throw.
        String key = jsonObject.optString("key");
        String runCode = jsonObject.optString("runcode");
        long time = jsonObject.optLong("time");

        return new ValidateIdRequest(key, runCode, time);
    }

    public ValidateIdRequest(String key, String runCode, long time) {
        this.key = key;
        this.runCode = runCode;
        this.time = time;
    }
}
