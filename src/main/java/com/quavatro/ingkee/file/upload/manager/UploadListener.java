/*
 * Older callback for one upload's start, progress, success with url and md5, and failure.
 */
package com.quavatro.ingkee.file.upload.manager;

/**
 * 旧版上传回调，FileUploader 在主线程调用；成功时不带响应头
 */
@Deprecated
public interface UploadListener {
    void onStart();
    void onProgress(long totalBytes, long writtenBytes);
    void onSuccess(String url, String md5);
    void onFailure(int code, String msg);
}
