/*
 * Callbacks for one upload, each delivered on the main thread by FileUploader.
 */
package com.quavatro.ingkee.file.upload.manager;

import okhttp3.Headers;

public interface UploadListenerV2 {
    void onStart();
    void onProgress(long totalBytes, long writtenBytes);
    void onSuccess(String fileUrl, String md5, Headers headers);
    void onFailure(int errorCode, String errorMsg);
}
