package com.talrivan.metalove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavatro.iknetevaluator.IkNetQualityEvaluator;
import com.quavatro.iknetevaluator.model.NetQualityReport;
import com.quavatro.iknetevaluator.model.TcpRttReport;
import com.quavatro.ingkee.ikdnsoptimize.adapter.DnsOptimizeAdapter;
import com.quavatro.ingkee.ikdnsoptimize.core.InKeDns;
import com.quavatro.ingkee.network.quality.HttpEventListener;
import com.talrivan.metalove.stubs.backend.BackendServer;
import com.wellara.core.network.IKNetworkManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Dns;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The base network the launcher sets up: request signing, DNS optimisation, network quality. */
@RunWith(RobolectricTestRunner.class)
public class NetworkSetupTest {
    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        // The backend checks signatures with the bundle id and key pair from the app's manifest
        // meta-data, so only requests signed as the app would sign them are accepted.
        backend = TrackersTest.signingBackend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Sends through client and answers the status, or with what the backend's echo saw: its query and headers. */
    private Object send(OkHttpClient client, String method, String query, String body) throws Exception {
        // A GET must carry a null body in OkHttp, so a body is built only when one is given, as
        // JSON.
        Request request = new Request.Builder().url(backend.baseUrl() + "/echo" + query).method(method,
                body == null ? null : RequestBody.create(MediaType.parse("application/json"), body)).build();
        try (Response response = client.newCall(request).execute()) {
            // A status other than 200 comes back as an Integer so that tests can assert refusals;
            // a 200 comes back as the parsed echo. The try block closes the response either way.
            return response.code() != 200 ? response.code() : new JSONObject(response.body().string());
        }
    }

    @Test
    public void getAndPostThroughTheAppsClientAreSignedAndAccepted() throws Exception {
        // The client that the app's start (IKBaseNetworkSetupHelper.initLibBeforeAuth) made, DNS optimisation off.
        OkHttpClient client = IKNetworkManager.getInstance().getClient();
        // The client must already wrap DNS in InKeDns and report HTTP events through
        // HttpEventListener, even though DNS optimisation is off.
        assertTrue(client.dns() instanceof InKeDns);
        assertEquals(HttpEventListener.FACTORY, client.eventListenerFactory());
        assertFalse(DnsOptimizeAdapter.isEnable());
        for (String[] call : new String[][]{{"GET", null}, {"POST", "{\"q\":\"a b\"}"}}) {
            // The query is percent-encoded ("a%20b"), so a signature over the raw or decoded form
            // would be refused by the backend.
            JSONObject echo = (JSONObject) send(client, call[0], "?x=a%20b", call[1]);
            // Signing adds sign_from=android to the query and an "InkeV1 metalove-android:"
            // authorization header, for GET and for POST alike.
            assertEquals("android", echo.getJSONObject("query").getString("sign_from"));
            assertTrue(echo.getJSONObject("headers").getString("authorization").startsWith("InkeV1 metalove-android:"));
        }
        // A signature that doesn't fit the request is refused: the query changed after signing.
        OkHttpClient altering = client.newBuilder().addNetworkInterceptor(chain -> chain.proceed(chain.request()
                .newBuilder().url(chain.request().url().newBuilder().addQueryParameter("y", "1").build()).build())).build();
        // Network interceptors run after the client's own interceptors, so y=1 is added after
        // signing, and the backend refuses the request with 401.
        assertEquals(401, send(altering, "GET", "?x=1", null));
    }

    @Test
    public void anotherSignFromAndOtherMethodsGoUnsigned() throws Exception {
        OkHttpClient client = IKNetworkManager.getInstance().getClient();
        // A request that already carries a different sign_from keeps it and gets no signature.
        JSONObject ios = (JSONObject) send(client, "GET", "?sign_from=ios", null);
        assertEquals("ios", ios.getJSONObject("query").getString("sign_from"));
        assertFalse(ios.getJSONObject("headers").has("authorization"));
        // PUT is neither marked with sign_from nor signed.
        JSONObject put = (JSONObject) send(client, "PUT", "", "{}");
        assertFalse(put.getJSONObject("query").has("sign_from"));
        assertFalse(put.getJSONObject("headers").has("authorization"));
    }

    @Test
    public void dnsOptimisationCachesAndResolvesAheadOnlyWhileOn() throws Exception {
        // A copy-on-write list, because once the optimisation is on, lookups also run on other
        // threads while the test reads the list.
        List<String> asked = new CopyOnWriteArrayList<>();
        Dns behind = host -> {
            asked.add(host);
            return Collections.singletonList(InetAddress.getLoopbackAddress());
        };
        // Optimisation is turned off before build, so the client starts in pass-through mode.
        DnsOptimizeAdapter.setEnable(false);
        OkHttpClient client = DnsOptimizeAdapter.build(RuntimeEnvironment.getApplication(),
                new OkHttpClient.Builder().dns(behind), () -> "http://config.test:8080/conf");
        assertTrue(client.dns() instanceof InKeDns);
        client.dns().lookup("a.test");
        client.dns().lookup("a.test");
        // While off, every lookup goes to the resolver behind it, so the same host is asked twice.
        assertEquals(Arrays.asList("a.test", "a.test"), asked);

        DnsOptimizeAdapter.setEnable(true);
        // Turning the optimisation on makes the wrapper resolve the config URL's host ahead of
        // time, without any caller asking for it.
        assertTrue(DartSide.waitFor(() -> asked.contains("config.test"), 5000));
        // A condition that is never true makes waitFor a plain 200 ms pause.
        DartSide.waitFor(() -> false, 200); // the answer goes into the cache
        assertEquals(Collections.singletonList(InetAddress.getLoopbackAddress()), client.dns().lookup("config.test"));
        client.dns().lookup("a.test");
        client.dns().lookup("a.test");
        // After enabling, config.test is answered from the cache without a second query. a.test is
        // queried once more and then cached, so its second lookup adds nothing.
        assertEquals(Arrays.asList("a.test", "a.test", "config.test", "a.test"), asked);
    }

    @Test
    public void qualityReportFollowsDelayAndJitterOfTheLastSamples() {
        IkNetQualityEvaluator evaluator = IkNetQualityEvaluator.getInstance();
        for (int i = 0; i < 20; i++) {
            // Twenty identical 50 ms samples give no jitter and a low delay, so both scores are
            // 100.
            evaluator.updateRttReport(new TcpRttReport(50));
        }
        NetQualityReport steady = evaluator.getNetQuality();
        assertEquals(Arrays.asList(100, 100, "good"),
                Arrays.asList(steady.delayScore, steady.stabilityScore, steady.getNetQualityString()));
        for (int i = 0; i < 20; i++) {
            // The samples alternate between 600 and 1000 ms, a 400 ms swing, which lowers
            // stability more than delay.
            evaluator.updateRttReport(new TcpRttReport(i % 2 == 0 ? 600 : 1000));
        }
        NetQualityReport jittery = evaluator.getNetQuality();
        // The expected scores leave the earlier 50 ms samples out, which matches the test's claim
        // that only the last samples count.
        assertEquals(Arrays.asList(76, 60, "normal"),
                Arrays.asList(jittery.delayScore, jittery.stabilityScore, jittery.getNetQualityString()));
        // A single 10000 ms sample is enough to tip the report to "bad".
        evaluator.updateRttReport(new TcpRttReport(10000.0));
        assertEquals("bad", evaluator.getNetQuality().getNetQualityString());
    }
}
