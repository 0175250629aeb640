/*
 * Stores the link session int in SharedPreferences "conn_session". getSession widens it to long
 * and returns 0 when nothing is stored or after cleanCache.
 */
package com.wellara.luban.comm.facade.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellara.luban.comm.conn.ConfigurationManager;

/**
 * The link session the server config last gave, kept across launches (0 when none).
 */
public class SessionCacheManager {

    private static final String KEY = "link_session";

    public static long getSession() {
        return store().getInt(KEY, 0);
    }

    public static void updateSession(int session) {
        // apply writes to disk asynchronously, but a following getSession in this process already
        // sees the new value.
        store().edit().putInt(KEY, session).apply();
    }

    public static void cleanCache() {
        store().edit().clear().apply();
    }

    private static SharedPreferences store() {
        return ConfigurationManager.getAppContext().getSharedPreferences("conn_session", Context.MODE_PRIVATE);
    }
}
