/*
 * Static key-value store for shared live-session settings, all kept in one private
 * SharedPreferences file named nvwa_common. Each setter writes one key with apply(), which updates
 * the in-memory values at once and writes to disk in the background, so a getter called right
 * after sees the new value. Getters never return null for a missing key: strings fall back to an
 * empty string and numbers to 0.
 */
package com.obronix.common.baselibcomponent.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * @desc 直播公共SharedPreferences类，存放公共配置信息
 */
public class LiveCommonStorage {

    private static final String PREF_APP_KEY = "app_key";
    private static final String PREF_APPCV_KEY = "app_cv";
    private static final String PREF_EFFECTS_LICENSE = "effects_license";
    private static final String PREF_CONN_SESSION = "conn_session";
    private static final String PREF_USER_SESSION = "user_session";
    private static final String PREF_UID = "uid";
    private static final String PREF_CREATOR_ID = "creator_id";
    private static final String PREF_LIVE_ID = "live_id";
    private static final String PREF_ROOM_ID = "room_id";

    /**
     * Opened once, when the class is first loaded, from NvwaGlobalContext.getAppContext();
     * BaseLibComponent.beforeAppCreate sets that context, so it must have run before any method
     * here is called.
     */
    private static SharedPreferences preferences = NvwaGlobalContext.getAppContext().getSharedPreferences("nvwa_common", Context.MODE_PRIVATE);

    // AppKey
    public static void setAppKey(String appKey) {
        preferences.edit().putString(PREF_APP_KEY, appKey).apply();
    }

    public static String getAppKey() {
        return preferences.getString(PREF_APP_KEY, "");
    }

    // AppCV
    public static void setAppCV(String appcv) {
        preferences.edit().putString(PREF_APPCV_KEY, appcv).apply();
    }

    public static void setEffectsCheckLicense(String license) {
        preferences.edit().putString(PREF_EFFECTS_LICENSE, license).apply();
    }

    public static String getEffectsCheckLicense() {
        return preferences.getString(PREF_EFFECTS_LICENSE, "");
    }

    public static String getAppCV() {
        return preferences.getString(PREF_APPCV_KEY, "");
    }

    // Session
    public static void setConnectionSession(int connSession) {
        preferences.edit().putInt(PREF_CONN_SESSION, connSession).apply();
    }

    public static int getConnectionSession() {
        return preferences.getInt(PREF_CONN_SESSION, 0);
    }

    public static void setUserSession(String userSession) {
        preferences.edit().putString(PREF_USER_SESSION, userSession).apply();
    }

    public static String getUserSession() {
        return preferences.getString(PREF_USER_SESSION, "");
    }

    public static void setUserId(long uid) {
        preferences.edit().putLong(PREF_UID, uid).apply();
    }

    /**
     * Returns a boxed Long made from the stored primitive, so the result is 0L, never null, when
     * no id was saved.
     */
    public static Long getUserId() {
        return preferences.getLong(PREF_UID, 0);
    }

    public static void setCreatorId(long creatorId) {
        preferences.edit().putLong(PREF_CREATOR_ID, creatorId).apply();
    }

    public static long getCreatorId() {
        return preferences.getLong(PREF_CREATOR_ID, 0);
    }

    /**
     * Stored under the room_id key, separate from setLiveId.
     */
    public static void setRoomId(String roomId) {
        preferences.edit().putString(PREF_ROOM_ID, roomId).apply();
    }

    public static String getRoomId() {
        return preferences.getString(PREF_ROOM_ID, "");
    }

    /**
     * A null or empty liveId is ignored and the previous value stays, so this method cannot clear
     * the key; for example setLiveId("") after setLiveId("42") still leaves getLiveId() returning
     * "42".
     */
    public static void setLiveId(String liveId) {
        if (!TextUtils.isEmpty(liveId)) {
            preferences.edit().putString(PREF_LIVE_ID, liveId).apply();
        }
    }

    public static String getLiveId() {
        return preferences.getString(PREF_LIVE_ID, "");
    }

}
