/*
 * Singleton HTTP layer over OkHttp. getAsyncHttp and postAsyncHttp build a request through
 * newRequest and hand it to send, which enqueues it and routes the outcome to a NetworkCallback.
 * putAsyncHttp does the same for an upload, streaming the file through FileBody and reporting to a
 * ProgressListenerV2. client() picks the client given to init(OkHttpClient), or else a lazily
 * built plain client with a 15 s connect timeout and 20 s read and write timeouts. A failure while
 * building a request, such as a bad URL, reaches the callback at once on the calling thread.
 */
package com.wellara.core.network;

import android.app.Application;

import com.google.gson.Gson;
import com.wellara.core.network.http.ProgressListenerV2;
import com.wellara.core.network.http.UploadRequest;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

/**
 * Sends the app's HTTP requests with the OkHttp client set at start (a plain one while none is). URLs go as given; a 2xx body reaches the callback parsed
 * into the request's BaseResponse (or as text when the request says needParse = false), any other status goes to
 * onFailure with that status. Callbacks run on OkHttp's threads.
 */
public class IKNetworkManager {
    /** The code onFailure gets when no answer came: a bad URL or an I/O failure. */
    public static final int ERROR_NO_RESPONSE = -1;
    private static final MediaType MEDIA_JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType MEDIA_TEXT = MediaType.parse("text/plain; charset=utf-8");
    private static final Gson GSON = new Gson();
    private static final IKNetworkManager INSTANCE = new IKNetworkManager();

    /**
     * Each upload takes the next value, starting at 1. FileBody passes it to onProgress, so a
     * listener shared by several uploads can tell them apart.
     */
    private final AtomicInteger mReqToken = new AtomicInteger();
    /**
     * Volatile, so a client set on one thread is seen by requests enqueued on another. It is null
     * until init(OkHttpClient).
     */
    private volatile OkHttpClient mClient;
    /**
     * Built at most once by plainClient. Volatile makes the built instance visible to other
     * threads.
     */
    private volatile OkHttpClient mPlainClient;

    public enum REQ_TYPE {
        GET, POST, PUT
    }

    /** The content type of a request body. */
    public enum BUILD_TYPE {
        TEXT, JSON
    }

    public interface NetworkCallback<T> {
        void onSuccess(T t);

        /** An HTTP status other than 2xx, or {@link #ERROR_NO_RESPONSE}. */
        void onFailure(int code);
    }

    private IKNetworkManager() {
    }

    public static IKNetworkManager getInstance() {
        return INSTANCE;
    }

    /** Readies the plain client that requests use while no client is set; a set client stays. */
    public void init(Application app) {
        // The Application argument is not read. This call only builds the plain client now instead
        // of on the first request.
        plainClient();
    }

    public void init(OkHttpClient client) {
        // Replaces any earlier client. Calls already enqueued keep the client they were created
        // from.
        mClient = client;
    }

    /** The client set, or null while none is. */
    public OkHttpClient getClient() {
        return mClient;
    }

    public <T> void getAsyncHttp(BaseRequest req, BaseResponse<?> resp, NetworkCallback<T> cb) {
        // A null body makes send use GET.
        send(req, null, resp, cb);
    }

    /** POSTs reqBody as JSON, with the media type of buildType. */
    public <T> void postAsyncHttp(BaseRequest req, BaseResponse<?> resp, NetworkCallback<T> cb) {
        // A null reqBody is sent as the JSON text {}.
        Map<String, Object> body = req.reqBody == null ? Collections.emptyMap() : req.reqBody;
        // Only the media type changes. The body is Gson's JSON either way, so TEXT sends JSON text
        // labelled text/plain.
        MediaType type = req.buildType == BUILD_TYPE.TEXT ? MEDIA_TEXT : MEDIA_JSON;
        send(req, RequestBody.create(type, GSON.toJson(body)), resp, cb);
    }

    /** PUTs the file at filePath, reporting its progress. */
    public void putAsyncHttp(UploadRequest req, ProgressListenerV2 listener) {
        // Taken before the request is built, so a request that fails to build still uses up a
        // token.
        int token = mReqToken.incrementAndGet();
        Request request;
        try {
            // A null or unparseable contentType leaves the body without a media type.
            MediaType type = req.contentType == null ? null : MediaType.parse(req.contentType);
            // The file is not opened here. FileBody reads it only when OkHttp writes the body, so
            // a missing file surfaces later as an IOException in onFailure.
            request = newRequest(req).put(new FileBody(new File(req.filePath), type, listener, token)).build();
        } catch (RuntimeException e) {
            listener.onFailure(ERROR_NO_RESPONSE, String.valueOf(e));
            return;
        }
        // onStart runs on the calling thread just before enqueue. Every later callback comes on an
        // OkHttp thread.
        listener.onStart();
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailure(ERROR_NO_RESPONSE, String.valueOf(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful()) {
                        // The listener gets the response while it is still open. The finally block
                        // closes it once onFinished returns, so the body must be read inside
                        // onFinished.
                        listener.onFinished(response);
                    } else {
                        listener.onFailure(response.code(), response.message());
                    }
                } finally {
                    response.close();
                }
            }
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void send(BaseRequest req, RequestBody body, BaseResponse<?> resp, NetworkCallback cb) {
        Request request;
        try {
            // The HTTP verb follows from the body: no body means GET, any body means POST.
            request = newRequest(req).method(body == null ? "GET" : "POST", body).build();
        } catch (RuntimeException e) {
            cb.onFailure(ERROR_NO_RESPONSE);
            return;
        }
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                cb.onFailure(ERROR_NO_RESPONSE);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String text;
                try {
                    // A non-2xx status returns here, and the finally block still closes the
                    // response.
                    if (!response.isSuccessful()) {
                        cb.onFailure(response.code());
                        return;
                    }
                    // The whole body is read as a string while the response is open. A failed read
                    // is reported as ERROR_NO_RESPONSE.
                    text = response.body().string();
                } catch (IOException e) {
                    cb.onFailure(ERROR_NO_RESPONSE);
                    return;
                } finally {
                    response.close();
                }
                // This runs after the response is closed, so only the saved text is used from here
                // on.
                if (!req.needParse) {
                    cb.onSuccess(text);
                } else {
                    // The text goes to resp, and the callback gets whatever resp then returns as
                    // its result entity.
                    resp.parserBody(text);
                    cb.onSuccess(resp.getResultEntity());
                }
            }
        });
    }

    private static Request.Builder newRequest(BaseRequest req) {
        // A null or malformed reqUrl throws here. Both callers catch this before enqueueing.
        Request.Builder builder = new Request.Builder().url(req.reqUrl);
        if (req.headers != null) {
            for (Map.Entry<String, ?> header : req.headers.entrySet()) {
                // Entries with a null key or value are skipped. header() replaces any earlier
                // value of the same name.
                if (header.getKey() != null && header.getValue() != null) {
                    builder.header(header.getKey(), String.valueOf(header.getValue()));
                }
            }
        }
        return builder;
    }

    private OkHttpClient client() {
        OkHttpClient client = mClient;
        // The field is read once into a local, so a concurrent init cannot change the client
        // between the check and the return.
        return client != null ? client : plainClient();
    }

    private OkHttpClient plainClient() {
        // Double-checked locking. The unlocked read skips the lock once the client exists, and the
        // locked recheck stops two threads from both building one.
        if (mPlainClient == null) {
            synchronized (this) {
                if (mPlainClient == null) {
                    mPlainClient = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .writeTimeout(20, TimeUnit.SECONDS)
                            .readTimeout(20, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return mPlainClient;
    }

    /** A file's bytes as a request body, telling the listener how much went out. */
    private static class FileBody extends RequestBody {
        private final File mFile;
        private final MediaType mType;
        private final ProgressListenerV2 mListener;
        private final int mToken;

        FileBody(File file, MediaType type, ProgressListenerV2 listener, int token) {
            mFile = file;
            mType = type;
            mListener = listener;
            mToken = token;
        }

        @Override
        public MediaType contentType() {
            return mType;
        }

        @Override
        public long contentLength() {
            // OkHttp sends this as Content-Length. File.length reports 0 for a missing file.
            return mFile.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // The length is read again at write time. If the file changed since contentLength was
            // read, total may differ from the bytes actually sent.
            long total = mFile.length();
            long written = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = new FileInputStream(mFile)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    sink.write(buffer, 0, n);
                    written += n;
                    // Called after each chunk of up to 8192 bytes. For a 20000-byte file it
                    // reports 8192, then 16384, then 20000, and isDone is true only on the last
                    // call.
                    mListener.onProgress(total, written, written == total, mToken);
                }
            }
        }
    }
}
