/*
 * Uploads log files in one pass per upload() call. The token-URL check runs on the caller's
 * thread; an IO-pool task then packs every existing path into a fresh timestamped zip in the cache
 * directory, asks the token URL for a destination, and PUTs the archive there. Each step hands on
 * to the next from its callback, and each reported outcome after the archive is created deletes
 * it. All listener calls go through post to the main thread and are dropped when the listener is
 * null.
 */
package com.quavatro.ingkee.log.upload.manager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.base.utils.concurrent.ThreadPools;
import com.quavatro.ingkee.file.upload.model.ReqUploadUrlParamEntity;
import com.quavatro.ingkee.file.upload.model.UploadUrlEntity;
import com.quavatro.ingkee.file.upload.model.UploadUrlResultEntity;
import com.quavatro.ingkee.file.upload.utils.IKUploadMd5Utils;
import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.tracker.Trackers;
import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.http.ProgressListenerV2;
import com.wellara.core.network.http.UploadRequest;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.Response;

/**
 * 把日志路径(文件或目录)打成一个 zip，再像文件上传一样：向 token 地址申请上传地址，然后 PUT 上去。回调在主线程。
 * 失败码：1001 没有可上传的文件，1003 打包失败，1004 申请上传地址失败，1005 上传失败，1006 token 地址为空
 */
class LogUploader {
    static final String TAG = "LogUploader";
    static final String UPLOAD_TYPE = "log";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final LogUploadConfig mConfig;
    /**
     * Elements are turned into paths with String.valueOf, so both Strings and Files work.
     */
    private final CopyOnWriteArraySet<?> mPaths;
    private final LogUploadListener mListener;

    LogUploader(LogUploadConfig config, CopyOnWriteArraySet paths, LogUploadListener listener) {
        mConfig = config;
        mPaths = paths;
        mListener = listener;
    }

    void upload() {
        if (TextUtils.isEmpty(mConfig.getTokenUrl())) {
            fail(1006, "token url is empty!");
            return;
        }
        ThreadPools.IO_THREAD_POOL.get().submit(new Runnable() {
            @Override
            public void run() {
                // The millisecond timestamp keeps archives from separate uploads apart.
                File archive = new File(mConfig.getContext().getCacheDir(),
                        "iklog_upload/" + UPLOAD_TYPE + "_" + System.currentTimeMillis() + ".zip");
                try {
                    // A count of zero means no regular file was found under any path; the empty
                    // zip is removed before failing with 1001.
                    if (pack(archive) == 0) {
                        archive.delete();
                        fail(1001, "no log file!");
                        return;
                    }
                } catch (IOException e) {
                    IKLog.e(TAG, "pack log files failed: " + e);
                    archive.delete();
                    fail(1003, "pack log files failed!");
                    return;
                }
                // Still on the IO thread, where the digest below reads the whole archive.
                requestUploadUrl(archive);
            }
        });
    }

    /**
     * 打包所有存在的路径：文件以文件名为条目，目录以 目录名/相对路径 为条目
     *
     * @return 打进去的文件数
     */
    private int pack(File archive) throws IOException {
        // The parent directory may not exist yet on a first upload.
        archive.getParentFile().mkdirs();
        int count = 0;
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            for (Object path : mPaths) {
                // A file path adds an entry under its own name; a directory /x/logs holding a.log
                // and sub/b.log adds logs/a.log and logs/sub/b.log. Two paths with the same file
                // name repeat an entry name, which ZipOutputStream rejects with a ZipException,
                // ending as 1003.
                File file = new File(String.valueOf(path));
                count += add(zip, file, file.getName());
            }
        }
        return count;
    }

    private int add(ZipOutputStream zip, File file, String name) throws IOException {
        if (file.isDirectory()) {
            // listFiles gives null for an unreadable directory, which then counts as empty; an
            // empty directory adds no entry at all.
            File[] children = file.listFiles();
            int count = 0;
            if (children != null) {
                for (File child : children) {
                    count += add(zip, child, name + "/" + child.getName());
                }
            }
            return count;
        }
        // A path that does not exist, or is neither a file nor a directory, adds nothing.
        if (!file.isFile()) {
            return 0;
        }
        zip.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                zip.write(buffer, 0, n);
            }
        }
        zip.closeEntry();
        return 1;
    }

    private void requestUploadUrl(final File archive) {
        byte[] digest = IKUploadMd5Utils.getMd5Digest(archive);
        ReqUploadUrlParamEntity resource = new ReqUploadUrlParamEntity();
        resource.type = UPLOAD_TYPE;
        resource.length = archive.length();
        // The raw MD5 bytes are Base64-encoded; if the digest failed, the field is sent empty
        // instead of aborting the upload.
        resource.md5 = digest == null ? "" : Base64.encodeToString(digest, Base64.NO_WRAP);
        // The task name joins the app id and the current time.
        resource.task = AtomManager.getInstance().getAtomModel().getAppId() + "/" + System.currentTimeMillis();
        resource.opt = "";

        BaseRequest request = new BaseRequest();
        // Trackers.makeUrl combines the token URL with the atom model's map.
        request.reqUrl = Trackers.getInstance().makeUrl(mConfig.getTokenUrl(), AtomManager.getInstance().getAtomModel().toNewMap());
        request.reqType = IKNetworkManager.REQ_TYPE.POST;
        request.buildType = IKNetworkManager.BUILD_TYPE.TEXT;
        request.reqBody = new HashMap<>();
        // The body carries a list holding just this one resource, and only the first response
        // entry is used.
        request.reqBody.put("resource", Collections.singletonList(resource));
        IKNetworkManager.getInstance().postAsyncHttp(request, new BaseResponse<>(UploadUrlResultEntity.class),
                new IKNetworkManager.NetworkCallback<UploadUrlResultEntity>() {
                    @Override
                    public void onSuccess(UploadUrlResultEntity entity) {
                        // A reply without a first entry carrying headers is treated like a network
                        // failure: the archive is deleted and 1004 is reported.
                        if (entity == null || entity.response == null || entity.response.isEmpty()
                                || entity.response.get(0) == null || entity.response.get(0).headers == null) {
                            archive.delete();
                            fail(1004, "Get Token Failed");
                            return;
                        }
                        put(archive, entity.response.get(0));
                    }

                    @Override
                    public void onFailure(int code) {
                        archive.delete();
                        fail(1004, "Get Token Failed");
                    }
                });
    }

    private void put(final File archive, final UploadUrlEntity urlEntity) {
        // 每个返回的请求头只取第一个值
        LinkedHashMap<String, String> headers = new LinkedHashMap<>();
        // For example, {Content-Type: [application/zip, x], X-Empty: []} becomes {Content-Type:
        // application/zip}; headers with no first value are dropped.
        for (Map.Entry<String, List<String>> header : urlEntity.headers.entrySet()) {
            List<String> values = header.getValue();
            if (values != null && !values.isEmpty() && values.get(0) != null) {
                headers.put(header.getKey(), values.get(0));
            }
        }
        UploadRequest request = new UploadRequest();
        request.filePath = archive.getAbsolutePath();
        request.reqUrl = urlEntity.url;
        request.reqType = IKNetworkManager.REQ_TYPE.PUT;
        // Content-Type comes from the returned headers and is null if they lack it.
        request.contentType = headers.get("Content-Type");
        request.headers = headers;
        IKNetworkManager.getInstance().putAsyncHttp(request, new ProgressListenerV2() {
            @Override
            public void onStart() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onStart();
                    }
                });
            }

            @Override
            public void onProgress(final long totalSize, final long currSize, boolean isDone, int reqToken) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener takes the current size first and then the total, the
                        // reverse of this callback's order.
                        mListener.onProgress(currSize, totalSize);
                    }
                });
            }

            @Override
            public void onFinished(Response response) {
                // The archive is deleted before success is posted, whether or not a listener is
                // set.
                archive.delete();
                // effect_url is reported when the reply gave one; otherwise the URL the file was
                // PUT to.
                final String url = urlEntity.effect_url != null ? urlEntity.effect_url : urlEntity.url;
                post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onSuccess(url);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                archive.delete();
                IKLog.e(TAG, "upload log archive failed, status: " + statusCode + ", " + msg);
                fail(1005, "Upload Error");
            }
        });
    }

    private void fail(final int code, final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onFailure(code, msg);
            }
        });
    }

    private void post(Runnable runnable) {
        // A null listener drops the callback, while the steps and the archive cleanup still run.
        if (mListener != null) {
            mHandler.post(runnable);
        }
    }
}
