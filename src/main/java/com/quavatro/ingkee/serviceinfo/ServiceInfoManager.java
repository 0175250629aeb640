/*
 * Singleton that maps service keys to URLs, reading from an unmodifiable map that is swapped whole
 * on each update. init cancels any earlier refresh loop, loads the SharedPreferences copy stored
 * under the new host, starts a fetch, and schedules a main-thread Runnable that reposts itself
 * every interval. A fetch result is applied and persisted only if the host has not changed
 * meanwhile.
 */
package com.quavatro.ingkee.serviceinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.serviceinfo.refresh.RefreshStrategy;
import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.model.BaseModel;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The service-info directory: URL key -> URL, fetched from the host given at init ({@value #DIRECTORY_PATH}). The
 * last directory each host gave is kept on disk, so getUrl answers offline. It is fetched at init and then every
 * {@link #REFRESH_INTERVAL_MS} ms while the strategy allows. A later init replaces host and strategy.
 */
public class ServiceInfoManager {
    private static final String TAG = "ServiceInfoManager";
    static final String DIRECTORY_PATH = "/serviceinfo/info";
    static final long REFRESH_INTERVAL_MS = 10 * 60 * 1000L;
    private static final String PREFS = "ik_serviceinfo";
    private static final Gson GSON = new Gson();
    private static final ServiceInfoManager INSTANCE = new ServiceInfoManager();

    private final Runnable mRefreshTask = new Runnable() {
        @Override
        public void run() {
            // Read once into a local because init can swap the volatile field. A null strategy
            // keeps the loop running but never fetches.
            RefreshStrategy strategy = mStrategy;
            if (strategy != null && strategy.shouldRefresh()) {
                fetch(mBaseUrl);
            }
            // Reposts whether or not it fetched, so a strategy returning false pauses fetching
            // without ending the loop.
            mHandler.postDelayed(this, REFRESH_INTERVAL_MS);
        }
    };
    private volatile String mBaseUrl = "";
    private volatile RefreshStrategy mStrategy;
    private volatile Map<String, String> mUrls = Collections.emptyMap();
    private Handler mHandler;
    private SharedPreferences mCache;

    /** The directory as the host answers it. */
    private static class Directory extends BaseModel {
        Map<String, String> urls;
    }

    private ServiceInfoManager() {
    }

    public static ServiceInfoManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, String baseUrl, RefreshStrategy strategy) {
        // Removes the previous loop's pending run; without this each init would add another
        // concurrent refresh loop.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRefreshTask);
        }
        mHandler = new Handler(Looper.getMainLooper());
        mCache = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        mBaseUrl = baseUrl == null ? "" : baseUrl;
        mStrategy = strategy;
        // The cached map for this host answers getUrl right away, before the fetch returns.
        mUrls = cached(mBaseUrl);
        fetch(mBaseUrl);
        mHandler.postDelayed(mRefreshTask, REFRESH_INTERVAL_MS);
    }

    /** The URL of key; "" when the directory has none. */
    public String getUrl(String key) {
        String url = mUrls.get(key);
        return url == null ? "" : url;
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    private void fetch(final String baseUrl) {
        // An empty host, including a null passed to init, makes no request, so getUrl serves only
        // cached entries.
        if (baseUrl.isEmpty()) {
            return;
        }
        BaseRequest request = new BaseRequest();
        request.reqUrl = baseUrl + DIRECTORY_PATH;
        request.reqType = IKNetworkManager.REQ_TYPE.GET;
        IKNetworkManager.getInstance().getAsyncHttp(request, new BaseResponse<>(Directory.class),
                new IKNetworkManager.NetworkCallback<Directory>() {
                    @Override
                    public void onSuccess(Directory directory) {
                        // A non-zero dm_error or a missing urls map counts as no answer, and the
                        // current map stays in place.
                        if (directory == null || directory.dm_error != 0 || directory.urls == null) {
                            IKLog.w(TAG, "no directory from " + baseUrl);
                            return;
                        }
                        synchronized (ServiceInfoManager.this) {
                            // Drops the answer if init switched hosts while the request was in
                            // flight. Both sides hold the instance lock, so one host's URLs are
                            // never stored under another host's key.
                            if (baseUrl.equals(mBaseUrl)) {
                                // A fresh copy wrapped unmodifiable, so readers on any thread see
                                // a complete map through the volatile write.
                                mUrls = Collections.unmodifiableMap(new HashMap<>(directory.urls));
                                mCache.edit().putString(baseUrl, GSON.toJson(directory.urls)).apply();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code) {
                        IKLog.w(TAG, "directory from " + baseUrl + " failed: " + code);
                    }
                });
    }

    private Map<String, String> cached(String baseUrl) {
        try {
            Map<String, String> urls = GSON.fromJson(mCache.getString(baseUrl, null),
                    new TypeToken<Map<String, String>>() { }.getType());
            // A missing key gives null JSON, which Gson parses to null and this maps to an empty
            // map; malformed JSON also yields an empty map.
            return urls == null ? Collections.emptyMap() : Collections.unmodifiableMap(urls);
        } catch (JsonParseException e) {
            return Collections.emptyMap();
        }
    }
}
