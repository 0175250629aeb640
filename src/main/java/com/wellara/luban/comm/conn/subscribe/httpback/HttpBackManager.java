/*
 * Keeps the list of HTTP backup URIs in a private SharedPreferences file as one comma-joined
 * string, mirrors it in memory, and hands out one entry at random. update passes new lists to the
 * store. get reads the in-memory copy, or loads it from preferences on first use, and cleanCache
 * wipes both. All three share one static store that is built at class load from the app context,
 * so that context must be available before this class is first touched.
 */
package com.wellara.luban.comm.conn.subscribe.httpback;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.wellara.luban.comm.conn.ConfigurationManager;
import com.wellara.luban.comm.conn.core.util.ConnLog;

import java.util.Arrays;
import java.util.Random;

public class HttpBackManager {
    private static final String TAG = "HttpBackManager";

    private static final HttpBackStore STORE = new HttpBackStore(ConfigurationManager.getAppContext(),
            "httpBack", "single_backup_uri");
    private static final Random RANDOM = new Random();

    /**
     * Null or empty input is ignored, so a bad update never wipes the saved list.
     */
    public static void update(String[] httpBackUris) {
        if (httpBackUris == null || httpBackUris.length < 1) return;

        ConnLog.d(TAG, "HttpBackManager set -> " + Arrays.toString(httpBackUris));
        STORE.set(httpBackUris);
    }

    public static String get() {
        String[] httpBackUris = STORE.get();
        if (httpBackUris != null && httpBackUris.length >= 1) {
            // nextInt(length) yields 0 to length-1, so with three URIs the index 0, 1 or 2 is
            // equally likely.
            String uri = httpBackUris[RANDOM.nextInt(httpBackUris.length)];
            ConnLog.d(TAG, "HttpBackManager get -> " + uri);
            return uri;
        }
        return null;
    }

    public static void cleanCache() {
        STORE.cleanCache();
    }

    private static class HttpBackStore {
        private SharedPreferences httpBackStore;
        private String key;
        /**
         * In-memory copy of the split list; null means it is not yet loaded or has been cleared,
         * and get then falls back to preferences.
         */
        private volatile String[] backUrls;

        public HttpBackStore(Context context, String name, String key) {
            this.httpBackStore = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            this.key = key;
        }

        public void set(String[] httpBackUris) {
            StringBuilder sb = new StringBuilder();
            for (String uri : httpBackUris) {
                if (!TextUtils.isEmpty(uri)) {
                    sb.append(uri).append(",");
                }
            }

            // Empty entries are skipped and each kept one gets a trailing comma, so {"a", "", "b"}
            // becomes "a,b,". split later drops the trailing empty piece, giving ["a", "b"].
            String savedUri = sb.toString();
            if (TextUtils.isEmpty(savedUri)) {
                return;
            }
            String cachedUri = httpBackStore.getString(key, "");
            // An unchanged list causes no write, and get still finds the same entries in memory or
            // in preferences.
            if (cachedUri.equals(savedUri)) {
                return;
            }
            // apply writes in the background; the in-memory array below holds the saved entries
            // and serves readers meanwhile.
            httpBackStore.edit().putString(key, savedUri).apply();

            synchronized (this) {
                this.backUrls = savedUri.split(",");
            }
        }

        public String[] get() {
            synchronized (this) {
                if (backUrls != null) return backUrls;
            }

            String cachedUri = httpBackStore.getString(key, null);
            if (TextUtils.isEmpty(cachedUri)) {
                return null;
            }

            String[] backUrls = cachedUri.split(",");
            synchronized (this) {
                this.backUrls = backUrls;
            }
            return backUrls;
        }

        public void cleanCache() {
            // commit writes synchronously, so the cleared file is on disk when this returns. The
            // in-memory array goes too, so get finds nothing until the next set.
            httpBackStore.edit().clear().commit();
            synchronized (this) {
                this.backUrls = null;
            }
        }
    }
}
