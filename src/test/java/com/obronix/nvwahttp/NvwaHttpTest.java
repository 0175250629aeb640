/*
 * Runs the HTTP layer end to end against a local BackendServer. Each test sends annotated
 * parameter objects through RxNvwaHttp, either blocking or subscribed, or through
 * NvwaHttp.postAsync, and then checks the decoded model, the code and the RspMeta. Setup registers
 * the server's base URL with ServiceInfoManager and adds two routes, BUSY and GARBLED, and it
 * waits until URL keys resolve to that server. The sid on AtomManager is process-wide state that
 * the login test sets and teardown clears. Failures arrive either as a BadResponseException on the
 * Rx error channel or as a code and message passed to onFailed.
 */
package com.obronix.nvwahttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obronix.nvwahttp.base.RspMeta;
import com.obronix.nvwahttp.base.callback.HttpCallback;
import com.obronix.nvwahttp.base.error.BadResponseException;
import com.obronix.nvwahttp.base.request.Request;
import com.obronix.nvwahttp.rx.RxNvwaHttp;
import com.obronix.nvwahttp.rx.rsp.RxNetResponse;
import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.serviceinfo.ServiceInfoManager;
import com.quavatro.ingkee.serviceinfo.refresh.RefreshStrategy;
import com.talrivan.metalove.DartSide;
import com.talrivan.metalove.stubs.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Request objects sent by their URL key to the backend stand-in, and what comes back. */
@RunWith(RobolectricTestRunner.class)
public class NvwaHttpTest {
    /**
     * Created in startBackend and stopped in stopBackend, so each test gets its own server and its
     * own base URL.
     */
    private BackendServer backend;

    /**
     * The public fields are the login parameters; UrlsTest shows that public fields of a bean
     * become request parameters.
     */
    @Request(urlKey = "USER_VISITOR_LOGIN")
    private static class VisitorLoginParam {
        public int visitor = 1;
        public String app_type = "android";
    }

    @Request(urlKey = "ACCOUNT_SESSION_CHECK")
    private static class SessionCheckParam {
    }

    @Request(urlKey = "USERCETER_SESSION_LOGOUT")
    private static class LogoutParam {
    }

    @Request(urlKey = "BUSY")
    private static class BusyParam {
    }

    @Request(urlKey = "GARBLED")
    private static class GarbledParam {
    }

    /**
     * No route is registered under this key, so the request fails with the exact message asserted
     * in requestsThatCannotBeMadeOrReadEndInBadResponseException.
     */
    @Request(urlKey = "NO_SUCH_KEY")
    private static class UnknownParam {
    }

    private static class NoKeyParam {
    }

    /**
     * The field names follow the JSON keys of the login reply, snake_case included, because the
     * test reads them straight from getData().
     */
    public static class User {
        public long uid;
        public String sid;
        public boolean first_regist;
    }

    public static class SessionCheck {
        public boolean valid;
    }

    /** What an HttpCallback got: "ok" or the failure code, with the meta. */
    private static class Answer<T> implements HttpCallback<T> {
        final List<Object> got = new ArrayList<>();

        @Override
        public void onSuccess(T data, RspMeta meta) {
            got.add("ok");
            got.add(meta);
        }

        @Override
        public void onFailed(int code, String msg, RspMeta meta) {
            got.add(code);
            got.add(msg);
        }
    }

    /**
     * Fixes T to Object and serves as the callback for every async call in this file, including
     * the busy and unannotated requests.
     */
    private static class LogoutAnswer extends Answer<Object> {
    }

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start(0);
        // BUSY always answers 503, and the tests expect code 503 and the message "HTTP 503" from
        // it.
        backend.add("BUSY", "/busy", call -> BackendServer.Reply.text(503, "busy"));
        // GARBLED answers 200 with a body that is not JSON, and the tests expect that to end in
        // code -1.
        backend.add("GARBLED", "/garbled", call -> BackendServer.Reply.text(200, "<html>"));
        ServiceInfoManager.getInstance().init(RuntimeEnvironment.getApplication(), backend.baseUrl(),
                new RefreshStrategy.ControllableRefreshStrategy());
        // URLs are not assumed ready when init returns, so this blocks for up to 5000 ms until
        // BUSY resolves under this server's base URL; otherwise the setup fails.
        assertTrue(DartSide.waitFor(() -> ServiceInfoManager.getInstance().getUrl("BUSY").startsWith(backend.baseUrl()), 5000));
    }

    @After
    public void stopBackend() {
        // Clears the sid that the login test stores, so that no later test's requests carry a
        // session.
        AtomManager.getInstance().setSid("");
        backend.stop();
    }

    private static <T> RxNetResponse<T> post(Object params, Class<T> type) {
        // single() requires exactly one emission and rethrows an error as an exception, which is
        // why failure() subscribes instead of calling this.
        return RxNvwaHttp.post(params, type).toBlocking().single();
    }

    private static List<Object> postAsync(Object params, Answer<?> answer) {
        NvwaHttp.postAsync(params, answer);
        // Only the first entry is awaited; the list returned is the callback's own live list, not
        // a copy.
        assertTrue(DartSide.waitFor(() -> !answer.got.isEmpty(), 5000));
        return answer.got;
    }

    @Test
    public void loginCheckAndLogoutComeBackAsTypedModelsWithTheirMeta() {
        RxNetResponse<User> login = post(new VisitorLoginParam(), User.class);
        assertTrue(login.isSuccess());
        assertTrue(login.getData().uid > 0);
        assertTrue(login.getData().first_regist);
        assertNotNull(login.getRspMeta().traceId);
        // getOriginStr is the raw response text, so finding the sid in it ties the decoded model
        // to that body.
        assertTrue(login.getOriginStr().contains(login.getData().sid));

        // With this sid set, the session check that follows reports valid.
        AtomManager.getInstance().setSid(login.getData().sid);
        assertTrue(RxNvwaHttp.get(new SessionCheckParam(), SessionCheck.class).toBlocking().single().getData().valid);

        List<Object> logout = postAsync(new LogoutParam(), new LogoutAnswer());
        assertEquals("ok", logout.get(0));
        assertNotNull(((RspMeta) logout.get(1)).traceId);
        // A second logout on the same sid is rejected with 604 and "session invalid".
        assertEquals(List.of(604, "session invalid"), postAsync(new LogoutParam(), new LogoutAnswer()));
        RxNetResponse<Object> again = post(new LogoutParam(), Object.class);
        assertEquals(604, again.getCode());
        assertFalse(again.isSuccess());
        // A failed code still yields a response object rather than an error, with isSuccess false
        // and null data.
        assertNull(again.getData());
        assertFalse(RxNvwaHttp.get(new SessionCheckParam(), SessionCheck.class).toBlocking().single().getData().valid);
    }

    @Test
    public void requestsThatCannotBeMadeOrReadEndInBadResponseException() {
        assertEquals(503, failure(new BusyParam()).getCode());
        assertEquals(List.of(503, "HTTP 503"), postAsync(new BusyParam(), new LogoutAnswer()));
        // A 200 reply that cannot be parsed has no HTTP status to report, so the code is -1.
        assertEquals(-1, failure(new GarbledParam()).getCode());
        assertEquals("URL为空", failure(new UnknownParam()).getMessage());
        assertTrue(failure(new NoKeyParam()).getMessage().contains("no @Request"));
        assertEquals(-1, postAsync(new NoKeyParam(), new LogoutAnswer()).get(0));
    }

    private static BadResponseException failure(Object params) {
        List<Throwable> errors = new ArrayList<>();
        // Subscribes without blocking and collects errors, because these requests end in onError
        // rather than in a value.
        RxNvwaHttp.get(params, Object.class).subscribe(rsp -> { }, errors::add);
        assertTrue(DartSide.waitFor(() -> !errors.isEmpty(), 5000));
        // Casting the first error means any throwable other than BadResponseException fails the
        // test with a ClassCastException.
        return (BadResponseException) errors.get(0);
    }
}
