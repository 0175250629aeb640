/*
 * Runs server-driven and shake-triggered uploads of log files for a singleton manager that must be
 * initialized once with a LogUploadConfig. After init, the first Activity resume schedules one
 * status query. When the server answers that an upload is needed, the collected paths plus the
 * logger's own log path are sent through LogUploader, and the resulting URL is reported back in a
 * second request. A shake gesture can start the same upload, and mConfig being non-null is the
 * flag the entry points check for initialization.
 */
package com.quavatro.ingkee.log.upload.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;

import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.model.BaseModel;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.atom.AtomModel;
import com.quavatro.ingkee.log.upload.model.QueryStatusModel;
import com.quavatro.ingkee.log.upload.shake.IKShakeShake;
import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.tracker.Trackers;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class IKLogUploadManager {

    public static final String TAG = "IKLogUploadManager";
    private static final IKLogUploadManager ourInstance = new IKLogUploadManager();
    public static IKLogUploadManager getInstance() {
        return ourInstance;
    }

    private static final String FIELD_APP_NAME = "app_name";
    private static final String FIELD_RESULT = "result";
    private static final String FIELD_URL = "url";
    /**
     * Server status value that means logs are wanted; any other status is only logged.
     */
    private static final int STATE_NEED_UPLOAD = 1;

    /**
     * Set once by the first successful init and never cleared; null means not initialized.
     */
    private LogUploadConfig mConfig;
    // 要发送到服务器的路径列表
    private final CopyOnWriteArraySet<String> mPaths = new CopyOnWriteArraySet<>();
    // 摇一摇
    private IKShakeShake mIKShakeShake;
    /**
     * Main-thread handler whose pending messages unRegisterShake clears.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private IKLogUploadManager() {
    }

    /**
     * Calls getAppId once so that an atom library lacking that method fails at init with a clear
     * Error instead of later. NoSuchMethodError is a linkage error, not an Exception, so it is
     * caught by name.
     */
    private void checkIkAtomVersion() {
        AtomModel atomModel = AtomManager.getInstance().getAtomModel();
        try {
            // 使用一次
            IKLog.v(TAG, "ikatom的版本已通过检查, appId=" + atomModel.getAppId());
        } catch (NoSuchMethodError e) {
            throw new Error("当前ikatom的版本不支持ik_appid, 请升级到支持的版本", e);
        }
    }

    /**
     * Validates in order: atom library, non-null config, context, result URL, status URL. These
     * checks run even on a repeat call, which then returns with a warning and keeps the first
     * config.
     */
    public void init(LogUploadConfig config) {
        // 检查ikatom的版本
        checkIkAtomVersion();

        if (config == null) {
            throw new RuntimeException("LogUploadConfig is NULL!!!");
        }

        if (config.getContext() == null) {
            throw new IllegalArgumentException("Context is empty.");
        }

        if (TextUtils.isEmpty(config.getResultUpdateUrl())) {
            throw new IllegalArgumentException("Result update url is empty, check your 'getResultUpdateUrl' function.");
        }

        if (TextUtils.isEmpty(config.getStatusQueryUrl())) {
            throw new IllegalArgumentException("Status query url is empty, check your 'getStatusQueryUrl' function.");
        }

        if (mConfig != null) {
            IKLog.w(TAG, "IKLogUploader has been initialized, reject to re-initialize.");
            return;
        }
        mConfig = config;

        // 注册Activity生命周期回调，在onResume时发起一次检查
        ((Application) config.getContext().getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Acts on the first resumed Activity only: the callback unregisters itself before
            // doing anything, so the status query is scheduled once per init.
            @Override
            public void onActivityResumed(Activity activity) {
                // 取消注册
                ((Application) mConfig.getContext().getApplicationContext()).unregisterActivityLifecycleCallbacks(this);
                // 检查日志文件提取任务
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // 检查时机 当前消息队列首次空闲时
                    Looper.getMainLooper().getQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                        // Returning false removes this idle handler after one call, so the query
                        // runs on the main queue's first idle moment only; Looper.getQueue needs
                        // API 23, hence the version split.
                        @Override
                        public boolean queueIdle() {
                            queryFetchTask();
                            return false;
                        }
                    });
                } else {
                    //  延迟10s做此事
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        // Older versions lack Looper.getQueue, so a fixed delay of 10 * 1000 =
                        // 10000 ms is used instead of waiting for idle.
                        @Override
                        public void run() {
                            queryFetchTask();
                        }
                    }, 10 * 1000);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            @Override
            public void onActivityDestroyed(Activity activity) {}
            @Override
            public void onActivityPaused(Activity activity) {}
            @Override
            public void onActivityStopped(Activity activity) {}
            @Override
            public void onActivityStarted(Activity activity) {}
        });
        IKLog.i(TAG, "IKLogUploader is initialized.");
    }

    public void queryFetchTask() {
        if (mConfig == null) {
            IKLog.e(TAG, "IKLogUploadManager is not initialized, reject to query fetch task.");
            return;
        }

        IKLog.d(TAG, "querying log fetch task ...");

        // 参数配置
        BaseRequest request = new BaseRequest();
        // The status URL gets the atom model's fields added by Trackers.makeUrl, and the JSON body
        // carries only app_name from getBizName, which defaults to an empty string.
        request.reqUrl = Trackers.getInstance().makeUrl(mConfig.getStatusQueryUrl(), AtomManager.getInstance().getAtomModel().toNewMap());
        request.reqType = IKNetworkManager.REQ_TYPE.POST;
        request.buildType = IKNetworkManager.BUILD_TYPE.JSON;
        request.reqBody = new HashMap<>();
        request.reqBody.put(FIELD_APP_NAME, mConfig.getBizName());
        // 提取数据
        BaseResponse<QueryStatusModel> response = new BaseResponse<>(QueryStatusModel.class);
        IKNetworkManager.getInstance().postAsyncHttp(request, response, new IKNetworkManager.NetworkCallback<QueryStatusModel>() {
            @Override
            public void onFailure(int networkErrorCode) {
                IKLog.e(TAG, "query log fetch task failed, caused by network request, network error code: " + networkErrorCode + ".");
            }

            @Override
            public void onSuccess(QueryStatusModel model) {
                // A null body or missing data is treated as a parse failure, and nothing is
                // uploaded.
                if (model == null || model.data == null) {
                    IKLog.e(TAG, "query log fetch task failed, caused by parse response failed!");
                    return;
                }
                // Only status 1 starts an upload; e.g. status 0 only logs that no upload is
                // needed.
                if (model.data.status == STATE_NEED_UPLOAD) {
                    IKLog.i(TAG, "query log fetch task successfully , be ready to upload log file.");
                    // 开始上传到服务器
                    upload(new LogUploadListener() {
                        @Override
                        public void onStart() {
                            IKLog.i(TAG, "Start to fetch log file.");
                        }

                        @Override
                        public void onProgress(long offset, long size) {

                        }

                        @Override
                        public void onSuccess(String url) {
                            IKLog.i(TAG, "Fetch log file successfully.");
                            // The URL is reported only after LogUploader calls onSuccess; a failed
                            // upload sends no confirmation.
                            confirmFetchResult(url);
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            IKLog.e(TAG, "Fetch log file failed, error code: " + code + ", error msg: " + msg);
                        }
                    });
                } else {
                    IKLog.i(TAG, "query log fetch task successfully, not need to upload log file, status: " + model.data.status + ".");
                }
            }
        });
    }

    /**
     * 向远程服务器确认上传日志文件情况
     *
     * @param url 上传到远程服务端的文件路径
     */
    public void confirmFetchResult(final String url) {
        if (mConfig == null) {
            IKLog.e(TAG, "IKLogFetcher is not initialized, reject to confirm fetch result.");
            return;
        }

        IKLog.d(TAG, "confirming log file fetch result ...");

        // 参数配置
        BaseRequest request = new BaseRequest();
        // The body is sent as JSON {app_name: bizName, result: {url: url}}. The result map is put
        // before url is filled, which works because the body holds the same map object.
        request.reqUrl = Trackers.getInstance().makeUrl(mConfig.getResultUpdateUrl(), AtomManager.getInstance().getAtomModel().toNewMap());
        request.reqType = IKNetworkManager.REQ_TYPE.POST;
        request.buildType = IKNetworkManager.BUILD_TYPE.JSON;
        request.reqBody = new HashMap<>();
        request.reqBody.put(FIELD_APP_NAME, mConfig.getBizName());
        HashMap<String, Object> result = new HashMap<>();
        request.reqBody.put(FIELD_RESULT, result);
        result.put(FIELD_URL, url);
        // 上传结果
        BaseResponse<BaseModel> response = new BaseResponse<>(BaseModel.class);
        IKNetworkManager.getInstance().postAsyncHttp(request, response, new IKNetworkManager.NetworkCallback<BaseModel>() {
            @Override
            public void onFailure(int networkErrorCode) {
                IKLog.e(TAG, "Confirm log file fetch result failed, caused by network request, network error code: " + networkErrorCode + ".");
            }

            @Override
            public void onSuccess(BaseModel model) {
                if (model == null) {
                    IKLog.e(TAG, "Confirm log file fetch result failed, no response.");
                } else if (model.dm_error == 0) {
                    IKLog.i(TAG, "Confirm log file fetch result successfully.");
                } else {
                    IKLog.e(TAG, "Confirm log file fetch result failed, error code: " + model.dm_error + ", error msg: " + model.error_msg + ".");
                }
            }
        });
    }

    /**
     * 添加文件或目录的path
     *
     * @param path 文件或目录路径
     */
    public void addPath(String path) {
        // Null and empty paths are refused. Because mPaths is a set, adding the same path twice
        // keeps one entry, and the shown code never removes paths.
        if (TextUtils.isEmpty(path)) {
            IKLog.e(TAG, "can not add an empty path.");
            return;
        }
        mPaths.add(path);
    }

    // 注册摇一摇
    public void registerShake(final LogUploadListener listener) {
        // Throws rather than logging, unlike queryFetchTask, because the detector needs the
        // config's context.
        if (mConfig == null) {
            throw new RuntimeException("You should init 'IKLogUploadManager' First!!!");
        }
        // Pauses any previous detector before replacing it, so repeated calls leave only the
        // newest one resumed.
        if (mIKShakeShake != null) {
            mIKShakeShake.onPause();
        }
        mIKShakeShake = new IKShakeShake(mConfig.getContext());
        mIKShakeShake.onResume();

        mIKShakeShake.setOnShakeListener(new IKShakeShake.OnShakeListener() {
            @Override
            public void onShake() {
                // Pausing on shake keeps further shakes from starting another upload while this
                // one runs; the detector resumes in onSuccess or onFailure.
                if (mIKShakeShake != null) {
                    mIKShakeShake.onPause();
                }
                LogUploadListener uploadListener = new LogUploadListener() {
                    @Override
                    public void onStart() {
                        if (listener != null) {
                            listener.onStart();
                        }
                    }

                    @Override
                    public void onProgress(long offset, long size) {
                        if (listener != null) {
                            listener.onProgress(offset, size);
                        }
                    }

                    @Override
                    public void onSuccess(String url) {
                        // Reads the field at callback time, so if unRegisterShake cleared it
                        // during the upload, the detector is not resumed.
                        if (mIKShakeShake != null) {
                            mIKShakeShake.onResume();
                        }
                        if (listener != null) {
                            listener.onSuccess(url);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        if (mIKShakeShake != null) {
                            mIKShakeShake.onResume();
                        }
                        if (listener != null) {
                            listener.onFailure(code, msg);
                        }
                    }
                };
                upload(uploadListener);
            }
        });
        IKLog.i(TAG, "register shake successfully.");
    }

    // 注销摇一摇
    public void unRegisterShake() {
        mHandler.removeCallbacksAndMessages(null);
        if (mIKShakeShake != null) {
            mIKShakeShake.onPause();
            mIKShakeShake = null;
            IKLog.i(TAG, "unregister shake successfully.");
            return;
        }
        IKLog.i(TAG, "need not to unregister shake.");
    }

    /**
     * Adds the logger's configured logPath to mPaths on each call, when a logger config exists and
     * the path is not empty, then uploads the whole set; the set keeps repeats from piling up.
     */
    public void upload(LogUploadListener listener) {
        String logPath = null;
        if (IKLog.getLoggerConfig() != null){
            logPath = IKLog.getLoggerConfig().logPath;
        }
        if (mPaths != null && !TextUtils.isEmpty(logPath)) {
            mPaths.add(logPath);
        }
        upload(mPaths, listener);
    }

    /**
     * Builds a fresh LogUploader for every call, so each call runs its own upload. Before init it
     * logs and returns without calling the listener.
     */
    public void upload(final CopyOnWriteArraySet paths, final LogUploadListener listener) {
        if (mConfig == null) {
            IKLog.e(TAG, "You should init loguploader First!!!");
            return;
        }
        new LogUploader(mConfig, paths, listener).upload();
    }

}
