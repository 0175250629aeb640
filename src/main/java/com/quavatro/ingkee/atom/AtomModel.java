package com.quavatro.ingkee.atom;

import org.json.JSONObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The "atom": the common parameters every request carries, device fields from the app's context and the user's
 * uid and session once a login has set them. Values are never null; an unknown one is "".
 */
public class AtomModel {
    private volatile String uid = "";
    private volatile String sid = "";
    private volatile String appId = "";
    private volatile String clientVersion = "";
    private volatile String device = "";
    private volatile String osVersion = "";
    private volatile String smid = "";
    private volatile String oaid = "";

    public String getUid() {
        return uid;
    }

    public String getAppId() {
        return appId;
    }

    public String getSmid() {
        return smid;
    }

    void setUid(String uid) {
        this.uid = valueOf(uid);
    }

    void setSid(String sid) {
        this.sid = valueOf(sid);
    }

    void setDevice(String appId, String clientVersion, String device, String osVersion) {
        this.appId = valueOf(appId);
        this.clientVersion = valueOf(clientVersion);
        this.device = valueOf(device);
        this.osVersion = valueOf(osVersion);
    }

    void setSmid(String smid) {
        this.smid = valueOf(smid);
    }

    /** The atom as request parameters; read-only. */
    public Map<String, String> toMap() {
        return Collections.unmodifiableMap(toNewMap());
    }

    /** The atom as request parameters, in a new map the caller may change; "uid" is "" while logged out. */
    public Map<String, String> toNewMap() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("uid", uid);
        map.put("sid", sid);
        map.put("ik_appid", appId);
        map.put("cv", clientVersion);
        map.put("ua", device);
        map.put("osversion", osVersion);
        map.put("smid", smid);
        map.put("oaid", oaid);
        return map;
    }

    public HttpParams toHttpParams() {
        return new HttpParams(toNewMap());
    }

    /** The atom as the long connection sends it at login. */
    public static class HttpParams {
        private final Map<String, String> params;

        HttpParams(Map<String, String> params) {
            this.params = params;
        }

        public JSONObject toJson() {
            return new JSONObject(params);
        }
    }

    private static String valueOf(String value) {
        return value == null ? "" : value;
    }
}
