/*
 * Periodically fetches connection settings over HTTP and pushes them into the LuBanCommManager.
 * The singleton's first refreshConfig call creates a main-looper Handler, registers a
 * foreground/background listener and fetches at once. Every later call cancels pending work and
 * fetches again after one second. Each fetch, whether it succeeds or fails, schedules the next one
 * 30 seconds later. The isScheduling flag is cleared on background and set again on foreground,
 * and while it is false, pending runs return without fetching.
 */
package com.wellara.luban.comm.adapter.config;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.inf.utils.iklifecycle.ForeBackgroundListener;
import com.inf.utils.iklifecycle.IKLifecycleMonitor;
import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.wellara.luban.comm.adapter.network.ConnConfigResponse;
import com.wellara.luban.comm.api.LuBanCommManager;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.util.ConnLog;
import com.wellara.luban.comm.facade.config.ConnConfig;
import com.quavatro.ingkee.atom.AtomManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * 定时更新连接地址
 *
 */
public class ConnConfigRefreshExecutor {

    private static final String TAG = "RefreshExecutor";
    private static final ConnConfigRefreshExecutor INSTANCE = new ConnConfigRefreshExecutor();
    /**
     * Created on the first refreshConfig call; a null value is what marks that call as the first.
     */
    private Handler mTaskScheduler;
    private LuBanCommManager mInkeConnApi;
    /**
     * Gate checked at the start of each scheduled run; it is volatile so that a write from a
     * lifecycle callback is seen by later runs.
     */
    private volatile boolean isScheduling;

    private ConnConfigRefreshExecutor() {
    }

    public static ConnConfigRefreshExecutor getInstance() {
        return INSTANCE;
    }

    public void refreshConfig(Application application, LuBanCommManager inkeConnApi, String refreshConfigUrl) {
        // Replaced on every call, so the next successful fetch refreshes the manager passed in
        // last.
        mInkeConnApi = inkeConnApi;
        if (mTaskScheduler != null) {
            isScheduling = true;
            mTaskScheduler.removeCallbacksAndMessages(null);
            mTaskScheduler.postDelayed(() -> scheduleRefreshConnConfig(refreshConfigUrl), 1000);
            return;
        }
        mTaskScheduler = new Handler(Looper.getMainLooper());

        // The listener keeps the refreshConfigUrl of this first call, and foreground restarts use
        // it even if later calls pass another URL.
        IKLifecycleMonitor.getInstance().registerForeBackgroundListener(
                new ForeBackgroundListener() {
                    @Override
                    public void onForeground() {
                        // Restarts only when going to the background had stopped the cycle, so
                        // repeated foreground events do not stack fetches.
                        if (!isScheduling) {
                            isScheduling = true;
                            mTaskScheduler.removeCallbacksAndMessages(null);
                            mTaskScheduler.postDelayed(() -> scheduleRefreshConnConfig(refreshConfigUrl), 1000);
                        }
                    }

                    @Override
                    public void onBackground() {
                        mTaskScheduler.removeCallbacks(null);
                        // With the flag cleared, the next scheduled run returns without fetching,
                        // which ends the 30-second cycle until the app returns to the foreground.
                        isScheduling = false;
                    }
                });
        isScheduling = true;
        scheduleRefreshConnConfig(refreshConfigUrl);
    }

    private void scheduleRefreshConnConfig(String refreshConfigUrl) {
        if (!isScheduling || mTaskScheduler == null) {
            return;
        }

        BaseRequest refreshRequest = new BaseRequest();
        refreshRequest.reqUrl = buildUrl(refreshConfigUrl);
        refreshRequest.reqType = IKNetworkManager.REQ_TYPE.GET;
        IKNetworkManager.getInstance().getAsyncHttp(refreshRequest, new BaseResponse<>(ConnConfigResponse.class),
                new IKNetworkManager.NetworkCallback<ConnConfigResponse>() {
                    @Override
                    public void onFailure(int code) {
                        // Removing pending callbacks first keeps a single scheduled run, and the
                        // retry uses the same 30-second delay as success.
                        mTaskScheduler.removeCallbacksAndMessages(null);
                        mTaskScheduler.postDelayed(() -> scheduleRefreshConnConfig(refreshConfigUrl), 30000);
                    }

                    @Override
                    public void onSuccess(ConnConfigResponse configResponse) {
                        // A missing response or an empty single_ips list leaves the current
                        // configuration untouched, but the next fetch is still scheduled.
                        if (configResponse != null && configResponse.single_ips != null && configResponse.single_ips.size() > 0) {
                            ConnConfig config = new ConnConfig();
                            config.connect_timeout = configResponse.connect_timeout;
                            config.handshake_timeout = configResponse.handshake_timeout;
                            config.login_timeout = configResponse.login_timeout;
                            config.heartbeat_interval = configResponse.heartbeat_interval;
                            config.subscribe_timeout = configResponse.subscribe_timeout;

                            config.backup_connect_timeout = configResponse.backup_connect_timeout;
                            config.backup_read_timeout = configResponse.backup_read_timeout;
                            config.single_backup_uri = configResponse.single_backup_uri;
                            config.link_session = configResponse.link_session;
                            config.host = new ArrayList<>();

                            ConnLog.d(TAG, "Host = " + configResponse.single_ips);
                            ConnLog.d(TAG, "Session present = " + (configResponse.link_session != 0));

                            for (String ip : configResponse.single_ips) {
                                if (!TextUtils.isEmpty(ip)) {
                                    String[] split = ip.split(":");
                                    if (split.length == 2) {
                                        config.host.add(new ConnSocketAddress(split[0], Integer.parseInt(split[1])));
                                    }
                                }
                            }
                            mInkeConnApi.refresh(config);
                        }

                        mTaskScheduler.removeCallbacksAndMessages(null);
                        mTaskScheduler.postDelayed(() -> scheduleRefreshConnConfig(refreshConfigUrl), 30000);
                    }
                });
    }

    /**
     * Adds "?" and then key=value& for each base parameter, and finally deletes the last
     * character. Example: {uid: "7"} gives url?uid=7, and an empty map drops the "?" so the plain
     * url is returned.
     */
    private String buildUrl(String url) {
        Map<String, String> newMap = AtomManager.getInstance().getAtomModel().toNewMap();
        StringBuilder buffer = new StringBuilder(url);
        buffer.append("?");
        for (Map.Entry<String, String> entry : newMap.entrySet()) {
            buffer.append(entry.getKey());
            buffer.append("=");
            buffer.append(paramEncoder(entry.getValue()));
            buffer.append("&");
        }

        buffer.deleteCharAt(buffer.length() - 1);

        return buffer.toString();
    }

    /**
     * On any exception the error is logged and the value is returned unencoded.
     */
    private String paramEncoder(String str) {
        try {
            str = URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {
            ConnLog.e(TAG, "paramEncoder Error: " + str, null);
        }
        return str;
    }
}
