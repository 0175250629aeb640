/*
 * Starts and runs automatic analytics tracking for the whole process through one shared instance.
 * initAutoTrack stores the application context and config, reads a persisted first-install flag,
 * and registers listeners on a behavior monitor. Those listeners turn page opens and closes,
 * clicks, and foreground or background changes into track events. It also fetches an optional
 * remote list of regexes that filters pages and clicks, and starts a heartbeat that fires every
 * minute. Every event goes out through Trackers.getInstance().sendTrackData with the config's biz,
 * or an empty biz when that is empty. The public send methods and getXpath do nothing useful until
 * initAutoTrack has finished.
 */
package com.quavatro.ingkee.autotrack;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.autotrack.model.AutoTrackConfigModel;
import com.quavatro.ingkee.autotrack.model.TrackAppClick;
import com.quavatro.ingkee.autotrack.model.TrackAppEnd;
import com.quavatro.ingkee.autotrack.model.TrackAppStart;
import com.quavatro.ingkee.autotrack.model.TrackAppViewScreenIn;
import com.quavatro.ingkee.autotrack.model.TrackAppViewScreenLeave;
import com.quavatro.ingkee.autotrack.model.TrackHeartBeat;
import com.quavatro.ingkee.autotrack.monitor.api.BehaviorMonitor;
import com.quavatro.ingkee.autotrack.monitor.biz.BehaviorInfoManager;
import com.quavatro.ingkee.autotrack.monitor.biz.XPathFinder;
import com.quavatro.ingkee.autotrack.monitor.impl.NewBehaviorMonitorImpl;
import com.quavatro.ingkee.autotrack.monitor.model.BehaviorModel;
import com.quavatro.ingkee.autotrack.monitor.model.ClickModel;
import com.quavatro.ingkee.autotrack.monitor.model.PageModel;
import com.quavatro.ingkee.autotrack.utils.AppUtils;
import com.quavatro.ingkee.autotrack.utils.AtomChangObserver;
import com.quavatro.ingkee.autotrack.utils.AutoTrackLogger;
import com.quavatro.ingkee.autotrack.utils.CpuUtils;
import com.quavatro.ingkee.autotrack.utils.MainThreadUtils;
import com.quavatro.ingkee.tracker.TrackerAtomManager;
import com.quavatro.ingkee.tracker.TrackerConfig;
import com.quavatro.ingkee.tracker.Trackers;
import com.quavatro.ingkee.tracker.utils.ActivityHelper;

import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoTrackManager {
    private static final String TAG = "AutoTrackManager";

    private static final AutoTrackManager sInstance = new AutoTrackManager();

    public static AutoTrackManager getInstance() {
        return sInstance;
    }

    /**
     * Set to true only as the last step of initAutoTrack. The guarded public methods therefore
     * reject calls until init has completed, and refreshAutoTrackConfig can tell that a stored
     * context was never fully initialized.
     */
    private volatile boolean initFlag = false;

    private AutoTrackConfig mAutoTrackConfig;

    private BehaviorMonitor mBehaviorMonitor;

    /**
     * Holds the application context rather than the context passed in, so an Activity given to
     * initAutoTrack is not retained.
     */
    private volatile Context mContext;

    /**
     * The last tracker uid seen by refreshAutoTrackConfig. It starts empty, so the first refresh
     * after init that reports any different uid sends a heartbeat.
     */
    private String mUid = "";

    private SharedPreferences mSharedPreferences;

    /**
     * Loaded from the "autotrack" preferences during init, defaulting to true when the key is
     * absent. The first app_start clears it and writes it back.
     */
    private boolean isFirstInstall = true;// 是否是第一次启动

    /**
     * A whitelist of regexes from the remote config. While it is null every page and click is
     * reported; once it is set but empty, nothing is reported.
     */
    private HashSet<String> mAutoTracks;

    /**
     * Kept in memory only, so the first app_start of each process reports mod "0" and later ones
     * report "1".
     */
    private boolean isColdLauncher = true;// 是否是应用进程冷启动

    private AutoTrackManager() {
    }

    /**
     * Synchronized so that concurrent callers, including the retry from refreshAutoTrackConfig,
     * cannot both pass the initFlag check. A null context or config is ignored and leaves the
     * manager uninitialized.
     */
    public synchronized void initAutoTrack(Context context, AutoTrackConfig autoTrackConfig) {
        if (context == null || autoTrackConfig == null) {
            return;
        }

        // 如果已经初始化了，
        if (initFlag) {
            AutoTrackLogger.w("You have initialized ikautotrack!");
            return;
        }

        mContext = context.getApplicationContext();
        mAutoTrackConfig = autoTrackConfig;

        AutoTrackLogger.i("init config : " + autoTrackConfig.toString());

        mSharedPreferences = mContext.getSharedPreferences("autotrack", Context.MODE_PRIVATE);
        isFirstInstall = mSharedPreferences.getBoolean("first_install", true);

        // Copies the debug switch into a static flag that code outside this class reads.
        AutoTrackConstants.isDebug = mAutoTrackConfig.debuggable;
        mBehaviorMonitor = new NewBehaviorMonitorImpl();

        // An app_start is sent here only when the app is already in the foreground; otherwise the
        // foreground callback registered below sends it later.
        if (!ActivityHelper.getInstance().isBackground()) {
            sendStartTrack();
        }
        // Listeners are registered before the remote config is requested. Because the fetch is
        // asynchronous, events arriving before it succeeds see a null mAutoTracks and are all
        // reported.
        startBehaviorMonitor();
        startBehaviorConfig();
        // The WebView used to read the user agent is built on the UI thread, and initUa runs
        // before startHeartBeat, so the heartbeat timer's first run already has the user agent.
        MainThreadUtils.runOnUiThread(() -> {
            initUa(context);
            startHeartBeat();
        });
        // Set only after every step above, so an early return leaves it false and a later
        // refreshAutoTrackConfig can retry init.
        initFlag = true;
    }

    public Context getContext() {
        return mContext;
    }

    public AutoTrackConfig getAutoTrackConfig() {
        return mAutoTrackConfig;
    }

    /**
     * Replaces the config. If a context is stored but init never completed, init is retried with
     * the new config. After init, a change of tracker uid sends one extra heartbeat. A null config
     * is ignored and the stored one stays.
     */
    public void refreshAutoTrackConfig(AutoTrackConfig autoTrackConfig) {
        if (autoTrackConfig == null) {
            return;
        }
        mAutoTrackConfig = autoTrackConfig;
        AutoTrackLogger.i("refresh config : " + autoTrackConfig.toString());
        // 尚未初始化时，使用已有的context进行初始化
        if (!initFlag && mContext != null) {
            // The new config was stored first, so a retried init runs with it.
            initAutoTrack(mContext, mAutoTrackConfig);
        }

        if (initFlag && autoTrackConfig != null) {
            TrackerConfig trackerConfig = Trackers.getInstance().getTrackerConfig();
            // A missing tracker config counts as an empty uid. Example: mUid is "" and the tracker
            // reports "42", so one heartbeat is sent and mUid becomes "42"; a later refresh that
            // still reports "42" sends nothing. This heartbeat carries only time, without
            // user_agent or is64bit.
            String newuid = trackerConfig != null ? trackerConfig.getUid() : "";
            if (!TextUtils.equals(mUid, newuid)) {
                // uid 变化时上报 app_heartbeat
                TrackHeartBeat trackHeartBeat = new TrackHeartBeat();
                trackHeartBeat.time = String.valueOf(System.currentTimeMillis());
                String biz = !TextUtils.isEmpty(mAutoTrackConfig.biz) ? mAutoTrackConfig.biz : "";
                Trackers.getInstance().sendTrackData(trackHeartBeat, biz, "app_heartbeat", "batch", true);
                mUid = newuid;
            }
        }
    }

    public BehaviorMonitor getBehaviorMonitor() {
        return mBehaviorMonitor;
    }

    /**
     * 返回 Base64 编码的 appid、uid、page 和 time 信息
     */
    public String getSourceInfo() {
        // With no config the result is an empty string, which is not Base64-encoded.
        if (mAutoTrackConfig == null) {
            return "";
        }
        // If a JSON put throws, this stays empty and the empty string is what gets encoded.
        String source_info = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appid", mAutoTrackConfig.appid);
            TrackerConfig trackerConfig = Trackers.getInstance().getTrackerConfig();
            if (trackerConfig != null) {
                jsonObject.put("uid", trackerConfig.getUid());
            }
            // Without a monitor or a current page, page is "unknown" and time is "0", the same as
            // when no screen is open.
            if (mBehaviorMonitor != null) {
                PageModel pageInfo = mBehaviorMonitor.getPageInfo();
                if (pageInfo != null) {
                    jsonObject.put("page", pageInfo.pageName);
                    jsonObject.put("time", String.valueOf(pageInfo.startTime));
                } else {
                    // 界面未打开的情况下，只上报unknown，0
                    jsonObject.put("page", "unknown");
                    jsonObject.put("time", "0");
                }
            } else {
                jsonObject.put("page", "unknown");
                jsonObject.put("time", "0");
            }
            source_info = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AutoTrackLogger.i("source_info : " + source_info);
        return paramBase64(source_info);
    }

    private String paramBase64(String param) {
        // NO_WRAP keeps the output on one line with no trailing newline. getBytes uses the
        // platform default charset.
        return Base64.encodeToString(param.getBytes(), Base64.NO_WRAP);
    }

    /**
     * @param viewOrPage 点击最末端的view或是所属的页面
     * @return 是否需要上报
     */
    private boolean autoTrackUpload(String viewOrPage) {
        // null means no filter, so the item is reported; an empty set rejects everything;
        // otherwise the item is reported if any regex matches the whole string. Example: "Main.*"
        // accepts "MainActivity" but not "com.app.MainActivity", because matches() must cover the
        // whole input.
        if (mAutoTracks != null) {
            if (!mAutoTracks.isEmpty()) {
                for (String regex : mAutoTracks) {
                    if (matchViewOrPage(regex, viewOrPage)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    private boolean matchViewOrPage(String regex, String viewOrPage) {
        if (TextUtils.isEmpty(viewOrPage)) {
            return false;
        }
        // The pattern is compiled on every call. A pattern that is not valid regex throws
        // PatternSyntaxException here, and this class does not catch it.
        Pattern pattern = Pattern.compile(regex);
        return pattern.matcher(viewOrPage).matches();
    }


    /**
     * 获取采集配置
     */
    private void startBehaviorConfig() {
        // Requests the filter list only when configUrl is set. The URL is built from configUrl
        // plus the tracker atom parameters and sent as an asynchronous GET. A failure is only
        // logged and leaves mAutoTracks unchanged.
        AutoTrackLogger.i("startBehaviorConfig");
        AutoTrackConfig autoTrackConfig = AutoTrackManager.getInstance().getAutoTrackConfig();
        if (autoTrackConfig == null || TextUtils.isEmpty(autoTrackConfig.configUrl)) {
            return;
        }
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.reqUrl = Trackers.getInstance().makeUrl(autoTrackConfig.configUrl, TrackerAtomManager.getInstance().getAtomMap());
        baseRequest.reqType = IKNetworkManager.REQ_TYPE.GET;
        BaseResponse<AutoTrackConfigModel> baseResponse = new BaseResponse<>(AutoTrackConfigModel.class);
        IKNetworkManager.getInstance().getAsyncHttp(baseRequest, baseResponse, new IKNetworkManager.NetworkCallback<AutoTrackConfigModel>() {
            @Override
            public void onFailure(int statusCode) {
                AutoTrackLogger.e("get onFailure " + statusCode);
            }

            @Override
            public void onSuccess(AutoTrackConfigModel autoTrackConfigModel) {
                if (autoTrackConfigModel != null && autoTrackConfigModel.upload_event != null) {
                    // A response that contains upload_event replaces the whole set, duplicates
                    // collapsing. A response without it keeps whatever set was there before.
                    mAutoTracks = new HashSet<>();
                    for (String item : autoTrackConfigModel.upload_event) {
                        mAutoTracks.add(item);
                        AutoTrackLogger.d("add path " + item);
                    }
                }
                if (autoTrackConfigModel != null) {
                    AutoTrackLogger.d("get onSuccess " + autoTrackConfigModel.error_msg + " " + autoTrackConfigModel.dm_error);
                }
            }
        });
    }

    /**
     * 心跳事件
     */
    private Timer mHeartBeatTimer;

    private void startHeartBeat() {
        // The timer doubles as the started flag, so a second call neither schedules another timer
        // nor registers another atom observer.
        if (mHeartBeatTimer != null) {
            AutoTrackLogger.e("HeartBeat already started!");
            return;
        }
        // Besides the timer, any atom change reported through the observer also sends a heartbeat.
        AtomManager.getInstance().addAtomObserver(new AtomChangObserver(this::sendHeartBeat));
        mHeartBeatTimer = new Timer();
        // The first run is immediate (delay 0), then every 60,000 ms on the Timer's own background
        // thread.
        mHeartBeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendHeartBeat();
            }
        }, 0, 60 * 1000);
    }

    /**
     * Reads mAutoTrackConfig.biz without a null check, so a config must already be stored.
     * user_agent is empty until initUa has run.
     */
    public void sendHeartBeat() {
        TrackHeartBeat trackHeartBeat = new TrackHeartBeat();
        trackHeartBeat.time = String.valueOf(System.currentTimeMillis());
        trackHeartBeat.user_agent = userAgent;
        trackHeartBeat.is64bit = CpuUtils.is64bitCPU() ? "1" : "0";
        String biz = TextUtils.isEmpty(mAutoTrackConfig.biz) ? "" : mAutoTrackConfig.biz;
        Trackers.getInstance().sendTrackData(trackHeartBeat, biz, "app_heartbeat", "batch", true);
    }


    /**
     * 行为采集回调接口
     */
    private void startBehaviorMonitor() {
        // initAutoTrack assigns the monitor just before calling this. A null monitor is only
        // logged here, and startMonitor at the end would then throw.
        if (mBehaviorMonitor == null) {
            AutoTrackLogger.e("BehaviorMonitor has not been inited!");
        } else {
            AutoTrackLogger.i("startBehaviorMonitor");
        }

        // Behavior changes are received but nothing is done with them.
        BehaviorMonitor.BehaviorListener behaviorListener = new BehaviorMonitor.BehaviorListener() {
            @Override
            public void onBehaviorChange(BehaviorModel behaviorModel) {
            }
        };

        BehaviorMonitor.PageOpenListener pageOpenListener = new BehaviorMonitor.PageOpenListener() {
            @Override
            public void onPageOpenEvent(PageModel current, PageModel refer) {
                // Pages are filtered by page name through autoTrackUpload before any event is
                // built.
                if (current == null || !AutoTrackManager.getInstance().autoTrackUpload(current.pageName)) {
                    return;
                }

                TrackAppViewScreenIn trackAppViewScreenIn = new TrackAppViewScreenIn();
                if (current != null) {
                    AutoTrackLogger.d("open page name : " + current.pageName);
                    AutoTrackLogger.d("open page time : " + current.startTime);

                    trackAppViewScreenIn.screen_name = current.pageName;
                    trackAppViewScreenIn.screen_time = String.valueOf(current.startTime);
                } else {
                    AutoTrackLogger.e("impossible");
                    trackAppViewScreenIn.screen_name = "unknown";
                    trackAppViewScreenIn.screen_time = "0";
                }
                // Without a referring page, such as the first screen after launch, the previous
                // screen is reported as "Launcher" with time "0".
                if (refer != null) {
                    AutoTrackLogger.d("refer page name : " + refer.pageName);
                    AutoTrackLogger.d("refer page time : " + refer.startTime);

                    trackAppViewScreenIn.last_screen_name = refer.pageName;
                    trackAppViewScreenIn.last_screen_time = String.valueOf(refer.startTime);
                } else {
                    AutoTrackLogger.d("refer page name : Launcher");
                    AutoTrackLogger.d("refer page time : unknown");

                    trackAppViewScreenIn.last_screen_name = "Launcher";
                    trackAppViewScreenIn.last_screen_time = "0";
                }

                AutoTrackLogger.i(TAG, "onPageOpenEvent:" + trackAppViewScreenIn);

                String biz = TextUtils.isEmpty(mAutoTrackConfig.biz) ? "" : mAutoTrackConfig.biz;
                Trackers.getInstance().sendTrackData(trackAppViewScreenIn, biz, "app_view_screen_in", "batch", true);
            }
        };

        BehaviorMonitor.PageCloseListener pageCloseListener = new BehaviorMonitor.PageCloseListener() {
            @Override
            public void onPageCloseEvent(PageModel pageModel) {
                if (pageModel == null || !AutoTrackManager.getInstance().autoTrackUpload(pageModel.pageName)) {
                    return;
                }

                TrackAppViewScreenLeave trackAppViewScreenLeave = new TrackAppViewScreenLeave();
                trackAppViewScreenLeave.screen_name = pageModel.pageName;
                // The leave time is the page model's endTime, not the time this callback runs.
                trackAppViewScreenLeave.leave_screen_time = String.valueOf(pageModel.endTime);
                AutoTrackLogger.d("close page name : " + pageModel.pageName);
                AutoTrackLogger.d("close page time : " + pageModel.endTime);
                AutoTrackLogger.d("stay page time : " + pageModel.stayTime);

                Log.e(TAG, "onPageCloseEvent:" + trackAppViewScreenLeave);

                String biz = TextUtils.isEmpty(mAutoTrackConfig.biz) ? "" : mAutoTrackConfig.biz;
                Trackers.getInstance().sendTrackData(trackAppViewScreenLeave, biz, "app_view_screen_leave", "batch", true);
            }
        };

        BehaviorMonitor.ClickEventListener clickEventListener = new BehaviorMonitor.ClickEventListener() {
            @Override
            public void onClickEvent(ClickModel clickModel, int event) {
                if (clickModel != null) {
                    AutoTrackLogger.d("user click time : " + clickModel.clickTime);
                    AutoTrackLogger.d("user click view : " + clickModel.simplePath);
                }
                // Clicks are filtered by the view's simple xpath, so the remote regexes are
                // matched against paths as well as page names.
                if (clickModel == null || !AutoTrackManager.getInstance().autoTrackUpload(clickModel.simplePath)) {
                    return;
                }

                TrackAppClick trackAppClick = new TrackAppClick();
                if (mBehaviorMonitor != null) {
                    PageModel pageModel = mBehaviorMonitor.getPageInfo();
                    if (pageModel != null) {
                        trackAppClick.screen_name = pageModel.pageName;
                    }
                }
                trackAppClick.xpath = clickModel.simplePath;
                trackAppClick.key_id = "";
                TrackerConfig trackerConfig = Trackers.getInstance().getTrackerConfig();
                // With no tracker config the retry interval defaults to 10. A positive interval
                // sends the click with the last argument false; only a non-positive one uses true,
                // the value every other event here passes.
                int retry_interval = trackerConfig != null ? trackerConfig.getRetryInterval() : 10;
                Log.d(TAG, "onClickEvent:" + trackAppClick);
                String biz = TextUtils.isEmpty(mAutoTrackConfig.biz) ? "" : mAutoTrackConfig.biz;
                if (mAutoTrackConfig == null || retry_interval <= 0) {
                    Trackers.getInstance().sendTrackData(trackAppClick, biz, "app_click", "batch", true);
                } else {
                    Trackers.getInstance().sendTrackData(trackAppClick, biz, "app_click", "batch", false);
                }
            }
        };

        BehaviorMonitor.AppBackgroundListener appBackgroundListener = new BehaviorMonitor.AppBackgroundListener() {
            @Override
            public void onAppBackground(boolean isBackground) {
                // Going to the background sends app_end stamped with the current time. Returning
                // to the foreground sends app_start, which reports mod "1" after the process's
                // first start. Either way a heartbeat follows.
                if (isBackground) {
                    AutoTrackLogger.i("onAppBackground");
                    TrackAppEnd trackAppEnd = new TrackAppEnd();
                    trackAppEnd.end_time = String.valueOf(System.currentTimeMillis());
                    String biz = TextUtils.isEmpty(mAutoTrackConfig.biz) ? "" : mAutoTrackConfig.biz;
                    Trackers.getInstance().sendTrackData(trackAppEnd, biz, "app_end", "batch", true);
                } else {
                    AutoTrackLogger.i("onAppForeground");
                    sendStartTrack();
                }
                sendHeartBeat();
            }
        };

        mBehaviorMonitor.startMonitor(behaviorListener, pageOpenListener, pageCloseListener, clickEventListener, appBackgroundListener);
    }

    /**
     * first_start is "1" only while the persisted flag is true, and mod is "0" only for the first
     * start in the process. Example: on the first launch after install the values are "1"/"0";
     * returning from the background gives "0"/"1"; after a process restart they are "0"/"0".
     */
    private void sendStartTrack() {
        TrackAppStart trackAppStart = new TrackAppStart();
        trackAppStart.start_time = String.valueOf(System.currentTimeMillis());
        if (isFirstInstall) {
            trackAppStart.first_start = "1";

            // commit writes synchronously. Without preferences the flag stays true, so later
            // starts would also report "1".
            if (mSharedPreferences != null) {
                isFirstInstall = false;
                mSharedPreferences.edit().putBoolean("first_install", isFirstInstall).commit();
            }
        } else {
            trackAppStart.first_start = "0";
        }
        if (isColdLauncher) {
            trackAppStart.mod = "0";
            isColdLauncher = false;
        } else {
            trackAppStart.mod = "1";
        }

        String biz = TextUtils.isEmpty(mAutoTrackConfig.biz) ? "" : mAutoTrackConfig.biz;
        Trackers.getInstance().sendTrackData(trackAppStart, biz, "app_start", "batch", true);
    }

    /**
     * 手动获取view的xpath
     */
    public String getXpath(View view) {
        if (!initFlag) {
            AutoTrackLogger.e("you should init AtuoTrack first!");
            return "";
        }
        return XPathFinder.getXpath(view);
    }

    /**
     * 发送统计数据
     *
     * @param data      需要上报的数据实体
     * @param biz       业务标识
     * @param eventType 事件类型
     */
    public void sendTrackData(Object data, String biz, String eventType) {
        this.sendTrackData(data, biz, eventType, true);
    }


    /**
     * 发送统计数据
     *
     * @param data      需要上报的数据实体
     * @param biz       业务标识
     * @param eventType 事件类型
     * @param isNow     是否立即发送
     */
    public void sendTrackData(Object data, String biz, String eventType, boolean isNow) {
        if (!initFlag) {
            AutoTrackLogger.e("you should init AtuoTrack first!");
            return;
        }
        Trackers.getInstance().sendTrackData(data, biz, eventType, isNow);
    }

    /**
     * Fragment 页面上报
     *
     * @param fragment 被展示的fragment
     */
    public void sendFragmentTrackData(Object fragment) {
        if (!initFlag) {
            AutoTrackLogger.e("you should init AtuoTrack first!");
            return;
        }
        String biz = TextUtils.isEmpty(mAutoTrackConfig.biz) ? "" : mAutoTrackConfig.biz;

        TrackAppViewScreenIn trackAppViewScreenIn = new TrackAppViewScreenIn();
        trackAppViewScreenIn.screen_name = fragment.getClass().toString();
        trackAppViewScreenIn.screen_time = "0";
        BehaviorModel behaviorModel = BehaviorInfoManager.getInstance().getCurBehaviorModel();

        if (behaviorModel != null) {
            PageModel pageModel = behaviorModel.pageModel;
            if (pageModel != null) {
                trackAppViewScreenIn.last_screen_name = pageModel.pageName;
                trackAppViewScreenIn.last_screen_time = "0";
            }
        }

        AutoTrackLogger.i(TAG, "sendFragmentTrackData:");

        Trackers.getInstance().sendTrackData(trackAppViewScreenIn, biz, "app_view_screen_in", "batch", true);
    }

    /**
     * Written by initUa on the UI thread and read by heartbeats on the timer thread.
     */
    private String userAgent = "";

    /**
     * A WebView is created only in the main process, read for its user agent, then destroyed; any
     * Throwable is printed and ignored. Falls back to the http.agent system property, then to an
     * empty string, so the field is never left null.
     */
    private void initUa(Context context) {
        if (AppUtils.isMainProcess(context)) {
            try {
                WebView webView = new WebView(context.getApplicationContext());
                final WebSettings settings = webView.getSettings();
                if (settings != null) {
                    userAgent = settings.getUserAgentString();
                }
                webView.destroy();
            } catch (Throwable ignore) {
                ignore.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(userAgent)) {
            userAgent = System.getProperty("http.agent");
        }
        if (userAgent == null) {
            userAgent = "";
        }
    }


}
