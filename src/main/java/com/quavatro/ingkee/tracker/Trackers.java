/*
 * Event pipeline in which one worker thread owns all queue state. Callers build an event map on
 * their own thread and hand it to the executor, which appends it to mPending, rewrites the JSON
 * store and then flushes or arms a delayed flush. flush posts the whole queue in one request, and
 * the network callback hops back to the executor via onSent, which removes only the events that
 * were sent. save writes nothing until init's task has set the store file.
 */
package com.quavatro.ingkee.tracker;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.serviceinfo.ServiceInfoManager;
import com.quavatro.ingkee.tracker.utils.ActivityHelper;
import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.model.BaseModel;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The tracking SDK. Each event (a data object, whose fields become the event's "data") is kept in a file under the
 * config's md path and sent with the others waiting to the collector's upload URL (service-info key
 * {@value #UPLOAD_URL_KEY}), the atom in the query: at once when the caller asks, else after the config's retry
 * interval. A failed upload keeps the events and is tried again after the retry interval. While disabled, events
 * are dropped and nothing is sent.
 */
public class Trackers {

    private static final String TAG = "Trackers";
    /** The service-info key of the collector's upload URL. */
    public static final String UPLOAD_URL_KEY = "TRACKER_UPLOAD";
    private static final String STORE_FILE = "trackers.json";
    private static final String DEFAULT_CATEGORY = "batch";
    /** This many waiting events are sent without waiting further. */
    private static final int MAX_BATCH = 50;
    /** Reads numbers back as they were written: an int 7 stays 7, not 7.0. */
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER).create();

    private static final Trackers sInstance = new Trackers();

    /**
     * The single thread serializes every access to mStore, mPending and the flush flags. It is a
     * daemon, so it does not keep the process alive.
     */
    private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "trackers");
        thread.setDaemon(true);
        return thread;
    });
    private volatile boolean mEnable = true;
    private volatile TrackerConfig mTrackerConfig;
    // Touched on mExecutor only.
    private File mStore;
    private final List<Map<String, Object>> mPending = new ArrayList<>();
    private ScheduledFuture<?> mScheduledFlush;
    /**
     * mSending marks an upload in flight. mFlushAgain records a flush asked for meanwhile, which
     * onSent replays after a success.
     */
    private boolean mSending;
    private boolean mFlushAgain;

    private Trackers() {
    }

    public static Trackers getInstance() {
        return sInstance;
    }

    /** Takes the config and the events a former run left unsent; a later init replaces both. */
    public void init(Context context, TrackerConfig config) {
        mTrackerConfig = config;
        Application application = context instanceof Application ? (Application) context
                : (Application) context.getApplicationContext();
        ActivityHelper.getInstance().init(application);
        String mdPath = config.getMdPath();
        // Computed on the caller's thread but applied on the executor, so it is ordered before any
        // event task submitted after init.
        File dir = TextUtils.isEmpty(mdPath) ? new File(context.getFilesDir(), "trackers") : new File(mdPath);
        mExecutor.execute(() -> {
            mStore = new File(dir, STORE_FILE);
            // Clearing first makes a later init replace the queue with the new store's contents
            // instead of appending to it.
            mPending.clear();
            mPending.addAll(load(mStore));
            if (!mPending.isEmpty()) {
                scheduleFlush();
            }
        });
    }

    /** false: events are neither kept nor sent; true again sends those kept before. */
    public void setEnable(boolean enable) {
        mEnable = enable;
        if (enable) {
            mExecutor.execute(this::flush);
        }
    }

    public TrackerConfig getTrackerConfig() {
        return mTrackerConfig;
    }

    /** url with params appended as its query, values URL-encoded; null values are left out. */
    public String makeUrl(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(url == null ? "" : url);
        for (Map.Entry<String, String> entry : params == null ? new HashMap<String, String>().entrySet() : params.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            // Chooses the separator: with no '?' yet it appends '?', after a trailing '?' or '&'
            // nothing, otherwise '&'. Example: "h/p" with {a=1, b=2} gives "h/p?a=1&b=2".
            char last = sb.length() == 0 ? '?' : sb.charAt(sb.length() - 1);
            if (sb.indexOf("?") < 0) {
                sb.append('?');
            } else if (last != '?' && last != '&') {
                sb.append('&');
            }
            try {
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }

    /** An event keyed by the data's class name, batched. */
    public void sendTrackData(Object data) {
        // getSimpleName turns a class such as com.x.LoginEvent into LoginEvent. A null data throws
        // here on the caller's thread.
        sendTrackData(data, data.getClass().getSimpleName(), DEFAULT_CATEGORY, false);
    }

    /** An event of the config's business. */
    public void sendTrackData(Object data, String eventKey, String category, boolean isNow) {
        TrackerConfig config = mTrackerConfig;
        sendTrackData(data, config == null ? "" : config.getBizName(), eventKey, category, isNow);
    }

    public void sendTrackData(Object data, String biz, String eventKey, String category, boolean isNow) {
        // Checked on the caller's thread, so an event dropped here stays lost after enable is
        // turned back on.
        if (!mEnable) {
            return;
        }
        TrackerConfig config = mTrackerConfig;
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("biz", biz == null ? "" : biz);
        event.put("key", eventKey);
        event.put("category", category);
        // time and uid are captured at the call, not when the worker runs; time is stored as a
        // string.
        event.put("time", String.valueOf(System.currentTimeMillis()));
        event.put("uid", config == null ? "" : config.getUid());
        event.put("data", GSON.toJsonTree(data));
        mExecutor.execute(() -> {
            // The JSON round-trip turns the JsonElement tree into plain maps, lists and numbers,
            // the same shape that load reads back from disk.
            mPending.add(GSON.fromJson(GSON.toJson(event), new TypeToken<Map<String, Object>>() { }.getType()));
            save();
            // Example: with 49 events queued, the 50th reaches MAX_BATCH and flushes at once even
            // when isNow is false.
            if (isNow || mPending.size() >= MAX_BATCH) {
                flush();
            } else {
                scheduleFlush();
            }
        });
    }

    private void scheduleFlush() {
        TrackerConfig config = mTrackerConfig;
        int interval = config == null ? 0 : config.getRetryInterval();
        // An interval of zero or less schedules nothing. An unfinished scheduled flush is not
        // replaced, so the delay counts from the first waiting event.
        if (interval <= 0 || (mScheduledFlush != null && !mScheduledFlush.isDone())) {
            return;
        }
        mScheduledFlush = mExecutor.schedule(this::flush, interval, TimeUnit.SECONDS);
    }

    /** Sends every waiting event in one upload. */
    private void flush() {
        if (mScheduledFlush != null) {
            // Any flush, immediate or scheduled, cancels the pending timer. false does not
            // interrupt, so a flush running from that very future continues.
            mScheduledFlush.cancel(false);
            mScheduledFlush = null;
        }
        if (!mEnable || mPending.isEmpty()) {
            return;
        }
        if (mSending) {
            // A flush during an upload is deferred rather than sending the same events a second
            // time.
            mFlushAgain = true;
            return;
        }
        String url = ServiceInfoManager.getInstance().getUrl(UPLOAD_URL_KEY);
        if (TextUtils.isEmpty(url)) {
            IKLog.w(TAG, "no upload url yet");
            // With no URL the events stay queued and the timer retries, provided the retry
            // interval is positive.
            scheduleFlush();
            return;
        }
        // count is the queue size at send time. onSent removes that many from the head, because
        // new events are only appended at the tail.
        final int count = mPending.size();
        BaseRequest request = new BaseRequest();
        request.reqUrl = makeUrl(url, TrackerAtomManager.getInstance().getAtomMap());
        request.reqType = IKNetworkManager.REQ_TYPE.POST;
        request.buildType = IKNetworkManager.BUILD_TYPE.JSON;
        request.reqBody = new HashMap<>();
        request.reqBody.put("events", new ArrayList<>(mPending));
        mSending = true;
        IKNetworkManager.getInstance().postAsyncHttp(request, new BaseResponse<>(BaseModel.class),
                new IKNetworkManager.NetworkCallback<BaseModel>() {
                    @Override
                    public void onSuccess(BaseModel model) {
                        // The result is handed back to the executor before the queue is touched;
                        // only a non-null model with dm_error 0 counts as success.
                        mExecutor.execute(() -> onSent(count, model != null && model.dm_error == 0));
                    }

                    @Override
                    public void onFailure(int code) {
                        IKLog.w(TAG, "upload failed: " + code);
                        mExecutor.execute(() -> onSent(count, false));
                    }
                });
    }

    private void onSent(int count, boolean success) {
        mSending = false;
        if (success) {
            // Math.min covers a queue that is shorter than count, as after a re-init that reloaded
            // mPending during an upload.
            mPending.subList(0, Math.min(count, mPending.size())).clear();
            save();
        }
        boolean again = mFlushAgain;
        mFlushAgain = false;
        // After a failure a deferred flush is dropped in favour of the retry timer, so there is no
        // immediate resend.
        if (success && again) {
            flush();
        } else if (!mPending.isEmpty()) {
            scheduleFlush();
        }
    }

    private void save() {
        if (mStore == null) {
            return;
        }
        try {
            mStore.getParentFile().mkdirs();
            Files.write(mStore.toPath(), GSON.toJson(mPending).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            IKLog.e(TAG, "save: " + e);
        }
    }

    private static List<Map<String, Object>> load(File store) {
        try {
            if (store.exists()) {
                // An unreadable or malformed store logs and yields an empty queue instead of
                // failing init.
                List<Map<String, Object>> events = GSON.fromJson(new String(Files.readAllBytes(store.toPath()),
                        StandardCharsets.UTF_8), new TypeToken<List<Map<String, Object>>>() { }.getType());
                if (events != null) {
                    return events;
                }
            }
        } catch (IOException | RuntimeException e) {
            IKLog.e(TAG, "load: " + e);
        }
        return new ArrayList<>();
    }
}
