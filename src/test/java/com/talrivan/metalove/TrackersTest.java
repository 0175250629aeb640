package com.talrivan.metalove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.quavatro.ingkee.serviceinfo.ServiceInfoManager;
import com.quavatro.ingkee.serviceinfo.refresh.RefreshStrategy;
import com.quavatro.ingkee.tracker.TrackerConfig;
import com.quavatro.ingkee.tracker.Trackers;
import com.talrivan.metalove.stubs.backend.BackendServer;
import com.talrivan.metalove.stubs.backend.TrackerCollector;
import com.wellara.luban.launcher.libs.iktracker.IKTrackerSetupHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Tracked events on their way to the backend stand-in's collector, as the launcher sets the tracker up. */
@RunWith(RobolectricTestRunner.class)
public class TrackersTest {
    /**
     * Started fresh before each test and stopped after it.
     */
    private BackendServer backend;
    /**
     * Records the uploads the backend accepted; a test can also take it down to make uploads fail.
     */
    private TrackerCollector collector;

    /** A track bean, as the app's own are: public String fields. */
    public static class Probe {
        /**
         * The tracker copies this public field into each event's "data" map, where sent("stat")
         * reads it back.
         */
        public String stat;

        Probe(String stat) {
            this.stat = stat;
        }
    }

    /** A track bean with numbers. */
    public static class Numbers {
        /**
         * An int field, to see how a small integer survives the trip.
         */
        public int count = 7;
        /**
         * 2^53 + 1, a value a double cannot hold exactly, so it arrives intact only if the number
         * is never carried as a double.
         */
        public long id = 9007199254740993L;
    }

    /** The backend stand-in, checking signed requests with the app's shipped signing settings. */
    static BackendServer signingBackend() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // GET_META_DATA is needed, or metaData on the ApplicationInfo is not filled in.
        Bundle meta = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
        // Port 0 lets the system pick a free port; baseUrl() then gives the address actually used.
        BackendServer backend = BackendServer.start(0);
        backend.checkSignatures(meta.getString("BUNDLE_ID"), meta.getString("ACCESS_KEY_ID"), meta.getString("ACCESS_SECRET"));
        return backend;
    }

    @Before
    public void startBackend() throws Exception {
        backend = signingBackend();
        collector = backend.collector();
        ServiceInfoManager.getInstance().init(RuntimeEnvironment.getApplication(), backend.baseUrl(),
                new RefreshStrategy.ControllableRefreshStrategy());
        // The tracker cannot upload until ServiceInfoManager has fetched a URL for the upload key,
        // so setup waits up to 5 s for it.
        assertTrue(DartSide.waitFor(() -> !ServiceInfoManager.getInstance().getUrl(Trackers.UPLOAD_URL_KEY).isEmpty(), 5000));
        // Set up only after the URL is known, as happens after auth in the app.
        IKTrackerSetupHelper.initLibAfterAuth();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** The test's own uploads: those with events other than the auto-track heartbeats the app's start may send. */
    private List<TrackerCollector.Upload> uploads() {
        List<TrackerCollector.Upload> uploads = new ArrayList<>();
        for (TrackerCollector.Upload upload : collector.uploads()) {
            // An upload that holds nothing but heartbeats counts as not sent by the test.
            if (!events(upload).isEmpty()) {
                uploads.add(upload);
            }
        }
        return uploads;
    }

    private static List<Map<String, Object>> events(TrackerCollector.Upload upload) {
        List<Map<String, Object>> events = new ArrayList<>();
        for (Map<String, Object> event : upload.events) {
            if (!"app_heartbeat".equals(event.get("key"))) {
                events.add(event);
            }
        }
        return events;
    }

    private List<Object> sent(String field) {
        List<Object> values = new ArrayList<>();
        for (TrackerCollector.Upload upload : uploads()) {
            for (Map<String, Object> event : events(upload)) {
                // "stat" sits inside the event's "data" map, while key, biz and category are
                // top-level fields of the event.
                values.add(field.equals("stat") ? ((Map<?, ?>) event.get("data")).get("stat") : event.get(field));
            }
        }
        return values;
    }

    @Test
    public void eventsWaitForOneSentAtOnceAndGoTogether() {
        // The four-argument sendTrackData has no biz parameter, so the first event takes this name
        // and the five-argument call gives its own "app".
        IKTrackerSetupHelper.setTrackersBizName("metalove");
        Trackers.getInstance().sendTrackData(new Probe("a"), "link_ca_connect", "quality", false);
        Trackers.getInstance().sendTrackData(new Probe("b"), "app", "app_click", "batch", true);
        // The first event, with false, waits; the second, with true, sends at once and takes the
        // waiting one along in the same single upload, in the order they were sent.
        assertTrue(DartSide.waitFor(() -> uploads().size() == 1, 5000));
        assertEquals(Arrays.asList("a", "b"), sent("stat"));
        assertEquals(Arrays.asList("link_ca_connect", "app_click"), sent("key"));
        assertEquals(Arrays.asList("metalove", "app"), sent("biz"));
        assertEquals(Arrays.asList("quality", "batch"), sent("category"));
        // Each upload's query names the app by its package as ik_appid.
        assertEquals("com.talrivan.metalove", uploads().get(0).query.get("ik_appid"));
    }

    @Test
    public void eventsWhileDisabledAreDropped() {
        Trackers.getInstance().setEnable(false);
        // An event sent while disabled is dropped rather than queued, so enabling again does not
        // send it later.
        Trackers.getInstance().sendTrackData(new Probe("dropped"), "k", "batch", true);
        Trackers.getInstance().setEnable(true);
        // A fixed 300 ms pause gives any wrongly queued upload time to show up.
        DartSide.waitFor(() -> false, 300);
        assertEquals(0, uploads().size());
        Trackers.getInstance().sendTrackData(new Probe("kept"), "k", "batch", true);
        assertTrue(DartSide.waitFor(() -> uploads().size() == 1, 5000));
        assertEquals(Arrays.asList("kept"), sent("stat"));
    }

    @Test
    public void aFailedUploadIsSentAgainAfterTheRetryInterval() {
        // Re-initialises the tracker with uid "7", a retry interval of 1, an empty biz name and no
        // md path.
        Trackers.getInstance().init(RuntimeEnvironment.getApplication(), new TrackerConfig() {
            public String getUid() {
                return "7";
            }

            public int getRetryInterval() {
                return 1;
            }

            public String getBizName() {
                return "";
            }

            public String getMdPath() {
                return null;
            }
        });
        // While the collector is down, the first upload fails.
        collector.setDown(true);
        Trackers.getInstance().sendTrackData(new Probe("first"), "k", "batch", true);
        DartSide.waitFor(() -> false, 300);
        collector.setDown(false);
        // The failed attempt left no recorded upload; the event waits for the retry.
        assertEquals(0, uploads().size());
        assertTrue(DartSide.waitFor(() -> uploads().size() == 1, 5000));
        assertEquals(Arrays.asList("first"), sent("stat"));
        // The retry sends the uid from the config in the query.
        assertEquals("7", uploads().get(0).query.get("uid"));

        // Batched alone, it goes after the retry interval too.
        Trackers.getInstance().sendTrackData(new Probe("later"), "k", "batch", false);
        // An event sent with false and nothing else pending is not held forever: it goes when the
        // retry interval comes round.
        assertTrue(DartSide.waitFor(() -> uploads().size() == 2, 5000));
        assertEquals(Arrays.asList("first", "later"), sent("stat"));
    }

    @Test
    public void numbersArriveAsTheBeanHoldsThemAlsoFromTheCopyKeptOnDisk() {
        collector.setDown(true);
        // With the collector down the upload fails, so the event stays pending in the tracker's
        // copy on disk.
        Trackers.getInstance().sendTrackData(new Numbers(), "k", "batch", true);
        DartSide.waitFor(() -> false, 300);
        // As at a new start: the waiting events are read back from the copy on disk.
        IKTrackerSetupHelper.initLibAfterAuth();
        collector.setDown(false);
        // Uploading again only after the restart means the event that arrives is the one read back
        // from disk.
        assertTrue(DartSide.waitFor(() -> uploads().size() == 1, 5000));
        Map<?, ?> data = (Map<?, ?>) events(uploads().get(0)).get(0).get("data");
        // Integral numbers arrive as Long, so the int 7 compares as 7L, and the id keeps its exact
        // value rather than rounding to 2^53.
        assertEquals(Arrays.asList(7L, 9007199254740993L), Arrays.asList(data.get("count"), data.get("id")));
    }
}
