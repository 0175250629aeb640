/*
 * Holds the one UploadConfig for the process and offers the public entry points for uploads. Each
 * call creates a fresh FileUploader and forwards to it, filling absent task and atom maps with
 * null and opt with "". init must run before any upload, because FileUploader reads the config
 * from this singleton and fails with 1006 while it is null. Overloads taking UploadListenerV2 also
 * receive the PUT response headers, while the deprecated UploadListener ones do not.
 */
package com.quavatro.ingkee.file.upload.manager;

import java.util.HashMap;

public class IKUploadManager {
    /**
     * Created eagerly at class load, so getInstance always returns the same non-null instance.
     */
    private static final IKUploadManager ourInstance = new IKUploadManager();
    public static IKUploadManager getInstance() {
        return ourInstance;
    }

    private UploadConfig mConfig;

    private IKUploadManager() {
    }

    /**
     * Replaces any earlier config; uploads started afterwards read the new one when they begin.
     */
    public void init(UploadConfig config){
        this.mConfig = config;
    }

    public UploadConfig getUploadConfig(){
        return mConfig;
    }

    /**
     * 都应该带上 type 用于标识上传资源的类型
     */
    public void uploadResourceWithType(final String type, final String localPath, final UploadListenerV2 listener){
        FileUploader uploader = new FileUploader();
        // With a V2 listener, six arguments resolve to the package-private overload; a null map
        // makes FileUploader generate the task.
        uploader.upload(type, localPath, null, null, "", listener);
    }

    public void uploadResourceWithType(final String type, final String localPath, final HashMap<String, String> baseParams, final UploadListenerV2 listener) {
        FileUploader uploader = new FileUploader();
        uploader.upload(type, localPath, baseParams, null, "", listener);
    }

    public void uploadResourceWithType(final String type, final String localPath, final HashMap<String, String> baseParams, final HashMap<String, String> atomParams, final UploadListenerV2 listener){
        FileUploader uploader = new FileUploader();
        uploader.upload(type, localPath, baseParams, atomParams, "", listener);
    }

    /**
     * opt 作为上传参数一并提交
     */
    public void uploadResourceWithTypeAndOpt(final String type, final String localPath, final String opt, final UploadListenerV2 listener){
        FileUploader uploader = new FileUploader();
        uploader.upload(type, localPath, null, null, opt, listener);
    }

    @Deprecated
    public void uploadResourceWithType(final String type, final String localPath, final UploadListener listener){
        FileUploader uploader = new FileUploader();
        // With an UploadListener the same arguments resolve to the deprecated overload, which
        // wraps the listener in a V2 adapter.
        uploader.upload(type, localPath, null, null, "", listener);
    }

    @Deprecated
    public void uploadResourceWithType(final String type, final String localPath, final HashMap<String, String> baseParams, final UploadListener listener) {
        FileUploader uploader = new FileUploader();
        uploader.upload(type, localPath, baseParams, null, "", listener);
    }

    @Deprecated
    public void uploadResourceWithType(final String type, final String localPath, final HashMap<String, String> baseParams, final HashMap<String, String> atomParams, final UploadListener listener){
        FileUploader uploader = new FileUploader();
        uploader.upload(type, localPath, baseParams, atomParams, "", listener);
    }

    /**
     * opt 作为上传参数一并提交
     */
    @Deprecated
    public void uploadResourceWithTypeAndOpt(final String type, final String localPath, final String opt, final UploadListener listener){
        FileUploader uploader = new FileUploader();
        uploader.upload(type, localPath, null, null, opt, listener);
    }
}
