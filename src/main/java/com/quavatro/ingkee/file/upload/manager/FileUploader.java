/*
 * Uploads one local file in two asynchronous network steps. First it checks the config and the
 * path and computes the file's MD5. It then posts a JSON description of the file to the configured
 * token URL to get an upload URL and headers, and finally PUTs the file to that URL. The
 * deprecated overloads adapt the older UploadListener and parameter maps down to the five-argument
 * upload that takes UploadListenerV2. Every listener callback is posted to the main-thread
 * handler, and failures use fixed codes: 1006 no config, 1002 empty path, 1001 missing file, 1004
 * token step failed, 1005 PUT failed.
 */
package com.quavatro.ingkee.file.upload.manager;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.http.ProgressListenerV2;
import com.wellara.core.network.http.UploadRequest;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.quavatro.ingkee.file.upload.model.ReqUploadUrlModel;
import com.quavatro.ingkee.file.upload.model.ReqUploadUrlParamEntity;
import com.quavatro.ingkee.file.upload.model.UploadFileModel;
import com.quavatro.ingkee.file.upload.model.UploadUrlResultEntity;
import com.quavatro.ingkee.file.upload.utils.IKUploadMd5Utils;
import com.quavatro.ingkee.json.Jsons;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Headers;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUploader {
    /**
     * Bound to the main looper, so every listener callback below, including early validation
     * failures, runs on the main thread and never directly on the caller's or the network thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Deprecated
    public void upload(String type, String localPath, HashMap<String, String> queryParams, HashMap<String, String> atomParams, String opt, final UploadListener listener){
        // Extras go onto the shared UploadAtomManager singleton rather than into this call, so
        // they must be set before the token URL is built from its atom map.
        if (atomParams != null){
            UploadAtomManager.getInstance().setExtras(atomParams);
        }
        upload(type, localPath, queryParams, opt, listener);
    }

    @Deprecated
    public void upload(String type, String localPath, HashMap<String, String> params, String opt, final UploadListener listener) {
        // A null map yields an empty task, which the core upload later replaces with a generated
        // one; a map without a "task" key yields null and is treated the same way.
        upload(type, localPath, ((params != null) ? params.get("task") : ""), opt, listener);
    }

    @Deprecated
    public void upload(final String type, final String localPath, String task, String opt, final UploadListener listener) {
        // A null listener stays null, so the V2 path's null checks skip all callbacks instead of
        // calling an adapter that would dereference it.
        UploadListenerV2 listenerV2 = null;
        if(listener != null) {
            listenerV2 = new UploadListenerV2() {
                @Override
                public void onStart() {
                    listener.onStart();
                }

                @Override
                public void onProgress(long totalBytes, long writtenBytes) {
                    listener.onProgress(totalBytes, writtenBytes);
                }

                @Override
                public void onSuccess(String url, String md5, Headers headers) {
                    // The older listener has no headers parameter, so the PUT response headers are
                    // dropped here.
                    listener.onSuccess(url, md5);
                }

                @Override
                public void onFailure(int code, String msg) {
                    listener.onFailure(code, msg);
                }
            };
        }
        upload(type, localPath, task, opt, listenerV2);
    }

    void upload(String type, String localPath, HashMap<String, String> queryParams, HashMap<String, String> atomParams, String opt, final UploadListenerV2 listener){
        if (atomParams != null){
            UploadAtomManager.getInstance().setExtras(atomParams);
        }
        // Same task extraction as the deprecated map overload: a missing map or key ends in a
        // generated task.
        upload(type, localPath, ((queryParams != null) ? queryParams.get("task") : ""), opt, listener);
    }

    void upload(final String type, final String localPath, String task, String opt, final UploadListenerV2 listener){
        // Read on each call, so uploads started before IKUploadManager.init fail with 1006 and
        // send no request.
        final UploadConfig uploadConfig = IKUploadManager.getInstance().getUploadConfig();
        if (uploadConfig == null) {
            if (listener != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(1006, "config is null!");
                    }
                });
            }
            return;
        }

        if(TextUtils.isEmpty(localPath)) {
            if (listener != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(1002, "file path is empty!");
                    }
                });
            }
            return;
        }
        final File file = new File(localPath);
        // Only existence is checked; the length and MD5 read below assume the path is a readable
        // file.
        if (!file.exists()){
            if (listener != null){
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(1001, "no such file!");
                    }
                });
            }
            return;
        }

        final ReqUploadUrlModel reqModel = new ReqUploadUrlModel();
        final UploadFileModel fileModel = new UploadFileModel();
        fileModel.filePath = file.getAbsolutePath();
        fileModel.type = type;
        fileModel.length = file.length();
        // With no task, one is built from the app ID, a slash and the current time in
        // milliseconds, so two uploads in the same millisecond share a task.
        fileModel.task = TextUtils.isEmpty(task) ? uploadConfig.getAppID()+"/"+System.currentTimeMillis() : task;
        fileModel.opt = opt == null ? "" : opt;
        reqModel.uid = uploadConfig.getUid();
        // Fills realMd5 (reported back on success) and base64 (sent to the server as "md5"); if
        // the digest cannot be computed, both keep the model's defaults.
        generateMd5AndBase64(fileModel, file);
        ArrayList<UploadFileModel> entityList = new ArrayList<>();
        entityList.add(fileModel);
        reqModel.entityList = entityList;

        HashMap<String, Object> params = new HashMap<>();
        // The list always holds one entry here, so getUploadRequestJson returns a non-null array.
        // It is turned into a string and parsed back into typed entities for the request body.
        params.put("resource", Jsons.parseJson2List(getUploadRequestJson(reqModel.entityList).toString(), ReqUploadUrlParamEntity.class));

        BaseRequest request = new BaseRequest();
        // The uid is set on the shared atom manager first, and its map is then read as the token
        // URL's query parameters.
        UploadAtomManager.getInstance().setUid(uploadConfig.getUid());
        request.reqUrl = makeUrl(uploadConfig.getTokenUrl(), UploadAtomManager.getInstance().getAtomMap());
        request.reqType = IKNetworkManager.REQ_TYPE.POST;
        request.buildType = IKNetworkManager.BUILD_TYPE.TEXT;
        request.reqBody = params;
        BaseResponse<UploadUrlResultEntity> baseResponse = new BaseResponse<>(UploadUrlResultEntity.class);

        IKNetworkManager.getInstance().postAsyncHttp(request, baseResponse, new IKNetworkManager.NetworkCallback<UploadUrlResultEntity>(){

            @Override
            public void onFailure(int statusCode) {
                if (listener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(1004, "Get Token Failed");
                        }
                    });
                }
            }

            @Override
            public void onSuccess(UploadUrlResultEntity entity) {
                // Only the first entry of the token response is used, and it must carry headers;
                // anything less is reported as the same 1004 as a network failure.
                if (entity == null || entity.response == null ||
                        entity.response.size() <= 0 || entity.response.get(0) == null ||
                        entity.response.get(0).headers == null) {
                    if (listener != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFailure(1004, "Get Token Failed");
                            }
                        });
                    }
                    return;
                }
                final UploadFileModel uploadFileModel = reqModel.entityList.get(0);
                uploadFileModel.uploadUrlEntity = entity.response.get(0);
                uploadFileModel.uploadState = 0;

                // keep only the first value of each header returned with the upload URL
                LinkedHashMap<String, List<String>> headers = new LinkedHashMap<>(uploadFileModel.uploadUrlEntity.headers);
                LinkedHashMap<String, String> shortHeaders = new LinkedHashMap<>();
                Set<String> keySet = headers.keySet();
                for (String key : keySet) {
                    List<String> values = headers.get(key);
                    // Header names with a null value list or a null first value are left out, so
                    // the PUT sends at most one value per name.
                    if (values != null && values.get(0) != null){
                        shortHeaders.put(key, values.get(0));
                    }
                }

                UploadRequest uploadRequest = new UploadRequest();
                uploadRequest.filePath = uploadFileModel.filePath;
                uploadRequest.reqUrl = uploadFileModel.uploadUrlEntity.url;
                uploadRequest.reqType = IKNetworkManager.REQ_TYPE.PUT;
                // Looked up by the exact key "Content-Type"; a header spelled differently leaves
                // contentType null while still being sent in headers.
                uploadRequest.contentType = shortHeaders.get("Content-Type");
                uploadRequest.headers = shortHeaders;

                IKNetworkManager.getInstance().putAsyncHttp(uploadRequest, new ProgressListenerV2() {

                    @Override
                    public void onStart() {
                        if (listener != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onStart();
                                }
                            });
                        }
                    }

                    @Override
                    public void onProgress(long totalSize, long currSize, boolean isDone, int reqToken) {
                        if (listener != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgress(totalSize, currSize);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFinished(Response response) {
                        if (listener == null) {
                            return;
                        }
                        // The success URL is effect_url when the token response supplied one,
                        // otherwise the PUT target url. The md5 reported is realMd5, not the
                        // Base64 form sent in the token request.
                        if (uploadFileModel == null || uploadFileModel.uploadUrlEntity == null || uploadFileModel.uploadUrlEntity.effect_url == null){
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onSuccess(uploadFileModel.uploadUrlEntity.url, uploadFileModel.realMd5, response.headers());
                                }
                            });

                        } else {
                            final String uploadUrl = uploadFileModel.uploadUrlEntity.effect_url;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onSuccess(uploadUrl, uploadFileModel.realMd5, response.headers());
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String msg) {
                        if (listener != null){
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onFailure(1005, "Upload Error");
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Each model becomes an object with type, length, md5 (the Base64 digest), task and opt. An
     * entry whose put throws JSONException is logged and left out of the array, and a null or
     * empty list returns null.
     */
    private JSONArray getUploadRequestJson(List<UploadFileModel> entityList){
        if(entityList == null || entityList.size() <= 0) {
            return null;
        }
        JSONArray requestArray = new JSONArray();
        for(UploadFileModel resourceEntity : entityList){
            JSONObject resourceJson = new JSONObject();
            try {
                resourceJson.put("type", resourceEntity.type);
                resourceJson.put("length", resourceEntity.length);
                resourceJson.put("md5", resourceEntity.base64);
                resourceJson.put("task", resourceEntity.task);
                resourceJson.put("opt", resourceEntity.opt);
                requestArray.put(resourceJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return requestArray;
    }

    private void generateMd5AndBase64(UploadFileModel fileModel, File file){
        byte[] md5Digest = IKUploadMd5Utils.getMd5Digest(file);
        if (md5Digest != null){
            fileModel.realMd5 = IKUploadMd5Utils.encodeToString(md5Digest);
            String base64 = "";
            try{
                // NO_WRAP keeps the Base64 text on one line with no trailing newline; if encoding
                // throws, base64 is stored as an empty string.
                base64 = Base64.encodeToString(md5Digest, Base64.NO_WRAP);
            } catch (Throwable th){
                th.printStackTrace();
            }
            fileModel.base64 = base64;
        }
    }

    /**
     * Appends each non-null map value as key=URL-encoded value; keys are not encoded. A URL
     * without a query gains "?", and a URL ending in "?" gets no second one. For example, "base"
     * with {u:"x y"} gives "base?u=x+y", and "base?a=1" gives "base?a=1&u=x+y". An empty URL
     * throws IllegalAccessError.
     */
    private String makeUrl(String url, Map<String, String>... mapParams){
        if (TextUtils.isEmpty(url)){throw new IllegalAccessError("URL为空");}
        StringBuffer sbUrl = new StringBuffer();
        Uri uri = Uri.parse(url);
        // Query names come from Uri.parse, so "base?a=1" keeps its form and only gets "&"
        // separators, while a bare "base" gets "?" appended.
        if (uri.getQueryParameterNames().size() != 0 || url.charAt(url.length() - 1) == '?'){
            sbUrl.append(url);
        } else {
            sbUrl.append(url + "?");
        }

        if (mapParams != null){
            for (Map<String, String> params : mapParams){
                if (params != null && params.size() > 0){
                    Set<Map.Entry<String, String>> entries = params.entrySet();
                    for (Map.Entry<String, String> entry : entries){
                        // Entries with null values are skipped entirely, so no "key=" pair appears
                        // for them.
                        if (entry.getValue() == null){continue;}
                        String key = entry.getKey();
                        String value = entry.getValue();
                        // An "&" goes in front of every pair except when the buffer still ends in
                        // the "?" just added, so the first pair follows "?" directly.
                        if (sbUrl.lastIndexOf("?") != sbUrl.length() - 1){
                            sbUrl.append("&");
                        }
                        try {
                            sbUrl.append(key + "=" + URLEncoder.encode(value, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return sbUrl.toString();
    }
}
