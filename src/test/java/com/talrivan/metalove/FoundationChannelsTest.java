/*
 * Drives MainActivity's Flutter engine through DartSide, calling the inke_network,
 * nvwa_serviceinfo and inke_channelinfo method channels and checking their answers against a
 * BackendServer started anew for each test. Each test that calls a channel builds its own activity
 * with startApp, so each gets a new engine with its plugins registered. The uid a test puts on the
 * AtomManager singleton is reset after it, before the server stops. The channel-info test writes a
 * zip into a temporary folder and points the application's sourceDir at it to change what the
 * plugin reads. The last test checks what a foreground/background listener is told as two
 * activities start and stop.
 */
package com.talrivan.metalove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.inf.utils.iklifecycle.ForeBackgroundListener;
import com.inf.utils.iklifecycle.IKLifecycleMonitor;
import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.serviceinfo.ServiceInfoManager;
import com.talrivan.metalove.stubs.backend.BackendServer;
import com.wellara.inke_channelinfo.InkeChannelinfoPlugin;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The channels inke_network, nvwa_serviceinfo and inke_channelinfo of MainActivity's engine, on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FoundationChannelsTest {
    /**
     * Holds the zip written as the app's package file; the folder and its files are removed after
     * each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        // Port 0 lets the server take a free port; tests reach it only through baseUrl(), so
        // nothing hard-codes an address.
        backend = BackendServer.start(0);
    }

    @After
    public void stopBackend() {
        // AtomManager is a process-wide singleton, so the uid "7" set by the network test would
        // otherwise remain set for the tests after it.
        AtomManager.getInstance().setUid("");
        backend.stop();
    }

    /**
     * setup() takes the activity through create, start and resume, so the engine returned is the
     * one MainActivity built, with its channels registered.
     */
    private static DartSide startApp() {
        return new DartSide(Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine());
    }

    @Test
    public void serviceInfoDirectoryComesFromTheHostDartNames() {
        DartSide dart = startApp();
        // init answers "" at once while the directory loads afterwards, which is why the next line
        // polls until ECHO has a URL before any getUrl call.
        assertEquals("", dart.call("nvwa_serviceinfo", "init", Map.of("baseUrl", backend.baseUrl())).value);
        assertTrue(DartSide.waitFor(() -> !ServiceInfoManager.getInstance().getUrl("ECHO").isEmpty(), 5000));
        // The backend's directory maps ECHO to its /echo path; an unknown key is answered with ""
        // rather than an error.
        assertEquals(backend.baseUrl() + "/echo", dart.call("nvwa_serviceinfo", "getUrl", Map.of("key", "ECHO")).value);
        assertEquals("", dart.call("nvwa_serviceinfo", "getUrl", Map.of("key", "NO_SUCH_KEY")).value);
        assertEquals(backend.baseUrl(), dart.call("nvwa_serviceinfo", "getBaseUrl", null).value);
        assertEquals("", dart.call("nvwa_serviceinfo", "startRefresh", null).value);
    }

    @Test
    public void networkCallsCarryTheAtomAndAnswerTheBodyOrTheFailingStatus() throws Exception {
        DartSide dart = startApp();
        // Set on the native side only; the requests below must still carry it as the uid query
        // parameter, next to ik_appid set to the package name.
        AtomManager.getInstance().setUid("7");
        String url = backend.baseUrl() + "/echo";
        // /echo answers with a JSON of what it received (method, query, headers, body), so the
        // test can read back what the channel actually sent.
        JSONObject got = new JSONObject((String) dart.call("inke_network", "get", Map.of("url", url,
                "queryParams", Map.of("page", 2), "headers", Map.of("X-Trace", "t1"))).value);
        assertEquals("GET", got.getString("method"));
        JSONObject query = got.getJSONObject("query");
        assertEquals(Arrays.asList("7", "com.talrivan.metalove", "2"),
                Arrays.asList(query.getString("uid"), query.getString("ik_appid"), query.getString("page")));
        // The header is read back under its lower-case name.
        assertEquals("t1", got.getJSONObject("headers").getString("x-trace"));

        JSONObject posted = new JSONObject((String) dart.call("inke_network", "post",
                Map.of("url", url, "body", Map.of("text", "hi"))).value);
        assertEquals("POST", posted.getString("method"));
        assertEquals("hi", posted.getJSONObject("body").getString("text"));
        assertEquals("7", posted.getJSONObject("query").getString("uid"));

        // A failing status comes back as an error whose code is the status as a string ("404"),
        // with null message and details.
        DartSide.Reply missing = dart.call("inke_network", "get", Map.of("url", backend.baseUrl() + "/nothing"));
        assertEquals(Arrays.asList("404", null, null), missing.error);

        // Every call is answered: init, and a post without a body (sent empty).
        assertEquals("success", dart.call("inke_network", "init", null).kind);
        // With no body argument the post still sends a body, an empty JSON object, which echoes
        // back with length 0.
        JSONObject bare = new JSONObject((String) dart.call("inke_network", "post", Map.of("url", url)).value);
        assertEquals(0, bare.getJSONObject("body").length());
    }

    @Test
    public void channelInfoComesFromThePackageFileElseTheDefaults() throws Exception {
        // The package file at this point has no channel entry, so the plugin answers these default
        // values.
        assertEquals(Map.of("ad", "GF10000", "cc", "GF10000", "lc", "3000000000000000"),
                startApp().call("inke_channelinfo", "getAppChannelInfo", null).value);
        // The same through the legacy registration.
        FlutterEngine legacy = new FlutterEngine(RuntimeEnvironment.getApplication());
        // A second engine with the plugin registered by hand through the legacy Registrar, which
        // supplies only the messenger (the engine's DartExecutor) and the application context; it
        // must answer the same default lc.
        InkeChannelinfoPlugin.registerWith(new PluginRegistry.Registrar() {
            @Override
            public BinaryMessenger messenger() {
                return legacy.getDartExecutor();
            }

            @Override
            public Context context() {
                return RuntimeEnvironment.getApplication();
            }
        });
        assertEquals("3000000000000000", new DartSide(legacy).call("inke_channelinfo", "getChannelInfoLc", null).value);

        File apk = folder.newFile("app.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // The values travel in the entry's name alone (the entry is empty): "AD7;CC8;LC9"
            // splits on ';' into ad=AD7, cc=CC8 and lc=LC9, as the asserts below read back.
            zip.putNextEntry(new ZipEntry("META-INF/channel_AD7;CC8;LC9"));
            zip.closeEntry();
        }
        // Must be set before the next startApp so the new activity's plugin reads this file.
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath();
        DartSide dart = startApp();
        assertEquals(Map.of("ad", "AD7", "cc", "CC8", "lc", "LC9"), dart.call("inke_channelinfo", "getAppChannelInfo", null).value);
        assertEquals("CC8", dart.call("inke_channelinfo", "getChannelInfoCc", null).value);
        assertEquals("LC9", dart.call("inke_channelinfo", "getChannelInfoLc", null).value);
        assertEquals("AD7", dart.call("inke_channelinfo", "getChannelInfoAd", null).value);
    }

    @Test
    public void appIsInTheForegroundWhileAnActivityIsStarted() {
        List<String> told = new ArrayList<>();
        // The monitor is a singleton; this listener stays registered after the test.
        IKLifecycleMonitor.getInstance().registerForeBackgroundListener(new ForeBackgroundListener() {
            @Override
            public void onForeground() {
                told.add("foreground");
            }

            @Override
            public void onBackground() {
                told.add("background");
            }
        });
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        // The second activity is still started, so stopping the first must not report background.
        first.pause().stop();
        assertEquals(List.of("foreground"), told);
        // Stopping the second leaves no activity started, which reports background; restarting the
        // first then reports foreground again.
        second.pause().stop();
        first.restart().start();
        assertEquals(List.of("foreground", "background", "foreground"), told);
    }
}
