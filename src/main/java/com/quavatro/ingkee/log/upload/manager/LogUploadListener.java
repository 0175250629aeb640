/*
 * Upload callbacks that LogUploader posts to the main thread; onProgress gets the request's
 * current size as offset and its total as size.
 */
package com.quavatro.ingkee.log.upload.manager;

public interface LogUploadListener {
    void onStart();
    void onProgress(long offset, long size);
    /**
     * @param url 上传后的日志文件地址
     */
    void onSuccess(String url);
    void onFailure(int code, String msg);
}
