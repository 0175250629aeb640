/*
 * Each constant is one connection timing in seconds. It is read from SharedPreferences "conn_time"
 * under the constant's name, with its built-in default when nothing is stored. updateTimeout
 * stores a batch of server values in one edit, and cleanCache removes them all, so every get
 * returns its default again.
 */
package com.wellara.luban.comm.facade.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellara.luban.comm.conn.ConfigurationManager;

/**
 * The long connection's periods and timeouts in seconds, as the server config last gave them
 * (kept across launches); a value of 0 or less leaves the one before.
 */
public enum ConnTimeManager {
    HeartbeatInterval(10),
    ConnectTimeout(5),
    HandshakeTimeout(5),
    LoginTimeout(5),
    SubscribeTimeout(5),
    HttpBackConnectTimeout(5),
    HttpBackReadTimeout(5);

    private final int defaultInSec;

    ConnTimeManager(int defaultInSec) {
        this.defaultInSec = defaultInSec;
    }

    public int get() {
        return store().getInt(name(), defaultInSec);
    }

    public static void updateTimeout(int heartbeatInterval, int connectTimeout, int handshakeTimeout,
                                     int loginTimeout, int subscribeTimeout, int httpBackConnectTimeout,
                                     int httpBackReadTimeout) {
        // The argument order must match the declaration order of the constants, since each value
        // is picked by ordinal; the third argument goes to HandshakeTimeout.
        int[] values = {heartbeatInterval, connectTimeout, handshakeTimeout, loginTimeout, subscribeTimeout,
                httpBackConnectTimeout, httpBackReadTimeout};
        SharedPreferences.Editor editor = store().edit();
        for (ConnTimeManager time : values()) {
            // Zero or negative values are not written, leaving the stored or default value in
            // place.
            if (values[time.ordinal()] > 0) {
                editor.putInt(time.name(), values[time.ordinal()]);
            }
        }
        editor.apply();
    }

    public static void cleanCache() {
        store().edit().clear().apply();
    }

    private static SharedPreferences store() {
        return ConfigurationManager.getAppContext().getSharedPreferences("conn_time", Context.MODE_PRIVATE);
    }
}
