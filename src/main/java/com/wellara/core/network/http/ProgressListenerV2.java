package com.wellara.core.network.http;

import okhttp3.Response;

/**
 * What an upload reports, on a network thread.
 */
public interface ProgressListenerV2 {
    void onStart();

    void onProgress(long totalSize, long currSize, boolean isDone, int reqToken);

    /** A 2xx answer. */
    void onFinished(Response response);

    /** Any other status, or a negative one when no answer came. */
    void onFailure(int statusCode, String msg);
}
