/*
 * Holds a connection configuration reply that Gson fills field by field from the JSON key named in
 * each @SerializedName annotation. Several keys differ from their Java field names, so code
 * reading these fields must use the Java names while the wire format keeps the annotated keys.
 * toString lists every field for logging.
 */
package com.wellara.luban.comm.adapter.network;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class ConnConfigResponse implements Serializable {
    @SerializedName("dm_error")
    public int dm_error;
    @SerializedName("error_msg")
    public String error_msg;
    /**
     * The JSON key "uaconnect_timeout" maps to connect_timeout. Renaming a field is safe, but
     * changing an annotation value breaks parsing of that key, and an absent key leaves an int
     * field at 0.
     */
    @SerializedName("uaconnect_timeout")
    public int connect_timeout;
    @SerializedName("heartbeat_interval")
    public int heartbeat_interval;
    @SerializedName("handshake_timeout")
    public int handshake_timeout;
    @SerializedName("ua_login_timeout")
    public int login_timeout;
    @SerializedName("subscribe_timeout")
    public int subscribe_timeout;
    @SerializedName("sa_backup_connect_timeout")
    public int backup_connect_timeout;
    @SerializedName("sa_backup_readtimeout")
    public int backup_read_timeout;
    @SerializedName("single_ips")
    public ArrayList<String> single_ips;
    @SerializedName("link_session")
    public int link_session;
    @SerializedName("single_backup_uri")
    public String[] single_backup_uri;

    @Override
    public String toString() {
        // Arrays.toString prints the array's elements, or "null" when the array was never set.
        // Plain concatenation would print only an identity hash.
        return "ConnConfigResponse{" +
                "dm_error=" + dm_error +
                ", error_msg='" + error_msg + '\'' +
                ", connect_timeout=" + connect_timeout +
                ", heartbeat_interval=" + heartbeat_interval +
                ", handshake_timeout=" + handshake_timeout +
                ", login_timeout=" + login_timeout +
                ", subscribe_timeout=" + subscribe_timeout +
                ", backup_connect_timeout=" + backup_connect_timeout +
                ", backup_read_timeout=" + backup_read_timeout +
                ", single_ips=" + single_ips +
                ", link_session=" + link_session +
                ", single_backup_uri=" + Arrays.toString(single_backup_uri) +
                '}';
    }
}
