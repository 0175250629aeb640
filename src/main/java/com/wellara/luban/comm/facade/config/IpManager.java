/*
 * Persists connection addresses in the SharedPreferences file "connection" under the key
 * "Connection", with an in-memory copy in front. A single store is created when the class loads,
 * and the static methods just forward to its save, load and clear. Saving writes only when the
 * serialized text changes. Loading returns the cached list, or else parses the stored text and
 * caches any non-empty result.
 */
package com.wellara.luban.comm.facade.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.wellara.luban.comm.conn.ConfigurationManager;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.util.ConnLog;

import java.util.ArrayList;
import java.util.List;

public class IpManager {

    private static final String TAG = "IpManager";

    private static final ConnAddressStore hostStore;

    static {
        // ConfigurationManager must already hold the app context when any IpManager member is
        // first used, since the store is built at class-load time.
        hostStore = new ConnAddressStore(ConfigurationManager.getAppContext(), "Connection");
    }


    public static void updateUaRemoteHost(List<ConnSocketAddress> host) {
        // Null or empty lists are ignored, so this path never erases stored addresses; cleanCache
        // does that.
        if (host == null || host.size() < 1) {
            return;
        }
        ConnLog.i(TAG, "更新 host: " + host.toString());

        hostStore.save(host);
    }


    public static List<ConnSocketAddress> address() {
        List<ConnSocketAddress> addressList = hostStore.load();
        // Only a warning is logged; a null or empty result still goes back to the caller.
        if (addressList == null || addressList.size() < 1) {
            ConnLog.w(TAG, "用户链接地址为空，重新请求地址");

        }
        return addressList;
    }


    public static void cleanCache() {
        hostStore.cleanCache();
    }


    /**
     * host 存储相关
     */
    public static class ConnAddressStore {

        private static final String DEFAULT_NAME = "connection";

        private final SharedPreferences innerStore;
        private String key;

        private List<ConnSocketAddress> addressList;

        /**
         * The key separates this list from other entries in the same preferences file.
         */
        ConnAddressStore(Context context, String key) {
            this.innerStore = context.getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE);
            this.key = key;
        }


        public void save(List<ConnSocketAddress> newAddressList) {
            // Each address is written as its toString followed by ";", so two addresses become
            // "a;b;". load reads back only pieces shaped as host:port.
            StringBuilder valueBuilder = new StringBuilder();

            for (ConnSocketAddress socketAddress : newAddressList) {
                valueBuilder.append(socketAddress.toString()).append(";");
            }

            String value = valueBuilder.toString();

            String oldValue = innerStore.getString(key, "");

            // On equal text both the write and the cache update are skipped, so the cache keeps
            // the earlier list object.
            if (oldValue.equals(value)) {
                return;
            }

            // apply writes to disk in the background; the cache is replaced right after, so load
            // sees the new list at once.
            innerStore.edit().putString(key, value).apply();
            synchronized (this) {
                this.addressList = newAddressList;
            }
        }


        public List<ConnSocketAddress> load() {

            // A cache hit returns the same list instance to every caller.
            synchronized (this) {
                if (addressList != null) {
                    return addressList;
                }
            }

            String value = innerStore.getString(key, "");
            String[] ipPortArray = value.split(";");

            List<ConnSocketAddress> pairs = null;
            for (String ipPort : ipPortArray) {
                if (TextUtils.isEmpty(ipPort)) {
                    continue;
                }
                String[] ipPortPair = ipPort.split(":");
                // Any piece without exactly one colon is dropped, including text with several
                // colons.
                if (ipPortPair.length != 2) {
                    continue;
                }

                if (pairs == null) {
                    pairs = new ArrayList<>();
                }

                // A non-numeric port makes parseInt throw NumberFormatException, which ends the
                // whole load.
                int port = Integer.parseInt(ipPortPair[1]);
                pairs.add(new ConnSocketAddress(ipPortPair[0], port));
            }

            synchronized (this) {
                // Only a non-empty result is cached, so empty storage is re-read on every call and
                // null is returned.
                if (pairs != null && pairs.size() > 0) {
                    this.addressList = pairs;
                }
            }

            return pairs;
        }


        public void cleanCache() {
            // Clears every key in the "connection" file and the in-memory list, so load() finds
            // nothing until the next save.
            innerStore.edit().clear().commit();
            synchronized (this) {
                this.addressList = null;
            }
        }
    }
}
