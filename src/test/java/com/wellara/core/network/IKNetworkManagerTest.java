/*
 * Tests how IKNetworkManager's asynchronous GET, POST and PUT calls report to their callbacks. The
 * requests go to a local BackendServer that each test starts on a free port. Every GET and POST
 * goes through send, which sets the URL and needParse, then blocks for up to 5 s until a Got
 * records a value or a failure code. Routes added in startBackend give a non-JSON body, a refused
 * dm_error and an upload size report. The backend's echo route returns the body and headers it
 * received. The PUT test follows a ProgressListenerV2 through start, final progress and the
 * finished body, then a failure.
 */
package com.wellara.core.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talrivan.metalove.DartSide;
import com.talrivan.metalove.stubs.backend.BackendServer;
import com.wellara.core.network.http.ProgressListenerV2;
import com.wellara.core.network.http.UploadRequest;
import com.wellara.core.network.model.BaseModel;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Response;

/** What IKNetworkManager hands its callbacks, by status and body. */
@RunWith(RobolectricTestRunner.class)
public class IKNetworkManagerTest {
    /**
     * TemporaryFolder deletes the upload file after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BackendServer backend;

    /** What a callback got: the value of onSuccess, or the code of onFailure. */
    private static class Got implements IKNetworkManager.NetworkCallback<Object> {
        /**
         * The fields are volatile because callbacks run on network threads while the test thread
         * polls. done is written after value or failure, so once the poller sees done true it also
         * sees the recorded result.
         */
        volatile boolean done;
        volatile Object value;
        volatile Integer failure;

        @Override
        public void onSuccess(Object o) {
            value = o;
            done = true;
        }

        @Override
        public void onFailure(int code) {
            failure = code;
            done = true;
        }
    }

    @Before
    public void startBackend() throws Exception {
        // Port 0 lets the server pick a free port, which baseUrl then reports.
        backend = BackendServer.start(0);
        backend.add("PLAIN", "/plain", call -> BackendServer.Reply.text(200, "not json"));
        // Answers a JSON body carrying dm_error 3 and error_msg "no", which the test below expects
        // to reach onSuccess.
        backend.add("REFUSED", "/refused", call -> BackendServer.Reply.json(Map.of("dm_error", 3, "error_msg", "no")));
        // Reports back the received body length and content-type header, so the PUT test can check
        // what was uploaded.
        backend.add("UPLOAD", "/upload", call -> BackendServer.Reply.ok(
                Map.of("size", call.body.length, "type", call.headers.get("content-type"))));
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private Got send(boolean post, String path, boolean needParse, BaseRequest request) {
        // Paths containing "://" are used as they are, which lets a test aim at a server it has
        // already stopped. Any other path, "no url" included, is appended to the base URL.
        request.reqUrl = path.contains("://") ? path : backend.baseUrl() + path;
        request.needParse = needParse;
        Got got = new Got();
        if (post) {
            IKNetworkManager.getInstance().postAsyncHttp(request, new BaseResponse<>(BaseModel.class), got);
        } else {
            IKNetworkManager.getInstance().getAsyncHttp(request, new BaseResponse<>(BaseModel.class), got);
        }
        // Fails the test if neither callback arrives within 5 s, instead of hanging.
        assertTrue(DartSide.waitFor(() -> got.done, 5000));
        return got;
    }

    private Got get(String path, boolean needParse) {
        return send(false, path, needParse, new BaseRequest());
    }

    @Test
    public void a2xxBodyIsParsedOrHandedOnAndAnyOtherStatusFails() {
        assertEquals(0, ((BaseModel) get("/echo", true).value).dm_error);
        // A non-zero dm_error in a 2xx body still goes to onSuccess, with dm_error and error_msg
        // parsed into the model.
        BaseModel refused = (BaseModel) get("/refused", true).value;
        assertEquals(3, refused.dm_error);
        assertEquals("no", refused.error_msg);

        // With needParse true, a body that is not JSON ends with done set but both value and
        // failure null, so onSuccess got null.
        Got unparsable = get("/plain", true);
        assertNull(unparsable.failure);
        assertNull(unparsable.value);
        // With needParse false, the raw body string is handed on unparsed.
        assertEquals("not json", get("/plain", false).value);

        // A 404 status arrives as the onFailure code.
        assertEquals(Integer.valueOf(404), get("/nothing", false).failure);
        assertEquals(Integer.valueOf(IKNetworkManager.ERROR_NO_RESPONSE), get("no url", false).failure);
        // The URL is kept before stopping, so the absolute path then points at a closed port.
        String gone = backend.baseUrl();
        backend.stop();
        assertEquals(Integer.valueOf(IKNetworkManager.ERROR_NO_RESPONSE), get(gone + "/echo", false).failure);
    }

    @Test
    public void postSendsItsBodyAsJsonOfTheBuildTypesMediaType() throws Exception {
        BaseRequest request = new BaseRequest();
        request.reqBody = new HashMap<>(Map.of("list", List.of(1, 2)));
        // The TEXT build type sends the JSON body as text/plain. The second request, with the
        // default build type, gets application/json.
        request.buildType = IKNetworkManager.BUILD_TYPE.TEXT;
        request.headers = Map.of("X-Count", 2);
        JSONObject echo = new JSONObject((String) send(true, "/echo", false, request).value);
        assertEquals("{\"list\":[1,2]}", echo.getJSONObject("body").toString());
        assertEquals("text/plain; charset=utf-8", echo.getJSONObject("headers").getString("content-type"));
        // The integer header value 2 arrives as the string "2", read under the lowercased header
        // name from the echo.
        assertEquals("2", echo.getJSONObject("headers").getString("x-count"));

        echo = new JSONObject((String) send(true, "/echo", false, new BaseRequest()).value);
        // A request with no body set is sent as an empty JSON object.
        assertEquals("{}", echo.getJSONObject("body").toString());
        assertEquals("application/json; charset=utf-8", echo.getJSONObject("headers").getString("content-type"));
    }

    @Test
    public void putSendsTheFileReportingProgressAndFailsOnAnErrorStatus() throws Exception {
        File file = folder.newFile("upload.bin");
        // 20000 zero bytes, so the progress total and the echoed size can both be checked against
        // a known number.
        Files.write(file.toPath(), new byte[20000]);
        List<String> told = new CopyOnWriteArrayList<>();
        ProgressListenerV2 listener = new ProgressListenerV2() {
            @Override
            public void onStart() {
                told.add("start");
            }

            @Override
            public void onProgress(long totalSize, long currSize, boolean isDone, int reqToken) {
                // Only the final progress call is recorded, keeping the list at exactly start,
                // totals and body.
                if (isDone) {
                    told.add(currSize + "/" + totalSize);
                }
            }

            @Override
            public void onFinished(Response response) {
                try {
                    // Any error while reading the body is recorded instead, so the wait for three
                    // entries still ends.
                    told.add(response.body().string());
                } catch (Exception e) {
                    told.add(e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                told.add("failure " + statusCode);
            }
        };
        UploadRequest upload = new UploadRequest();
        upload.reqUrl = backend.baseUrl() + "/upload";
        upload.filePath = file.getPath();
        upload.contentType = "application/octet-stream";
        IKNetworkManager.getInstance().putAsyncHttp(upload, listener);
        assertTrue(DartSide.waitFor(() -> told.size() == 3, 5000));
        assertEquals("start", told.get(0));
        assertEquals("20000/20000", told.get(1));
        JSONObject answer = new JSONObject(told.get(2));
        assertEquals(20000, answer.getInt("size"));
        assertEquals("application/octet-stream", answer.getString("type"));

        told.clear();
        // The same request goes to a path with no route, which answers 404.
        upload.reqUrl = backend.baseUrl() + "/nothing";
        IKNetworkManager.getInstance().putAsyncHttp(upload, listener);
        // The failed upload may also add "start", so the wait checks for the failure entry rather
        // than a count.
        assertTrue(DartSide.waitFor(() -> told.contains("failure 404"), 5000));
    }
}
