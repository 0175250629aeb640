/*
 * Drives auto track through Robolectric activities, dialogs and fragments and through direct
 * ASMTracker hook calls, then reads what the BackendServer's TrackerCollector received. Each test
 * first calls start(), which may post config patterns, points ServiceInfoManager at the server,
 * initialises the tracker and resets AutoTrackManager's private fields by reflection so the
 * singleton begins like a cold launch. After that it records the event count in mark. The helpers
 * keys, sent and pages look only past mark, so assertions see just the test's own events. Teardown
 * cancels the heartbeat timer and clears the uid, both of which outlive a test.
 */
package com.quavatro.ingkee.autotrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.autotrack.monitor.impl.BehaviorMonitorImpl;
import com.quavatro.ingkee.autotrack.monitor.utils.ActivityHelper;
import com.quavatro.ingkee.autotrack.monitor.utils.DialogHelper;
import com.quavatro.ingkee.serviceinfo.ServiceInfoManager;
import com.quavatro.ingkee.serviceinfo.refresh.RefreshStrategy;
import com.quavatro.ingkee.tracker.Trackers;
import com.talrivan.metalove.DartSide;
import com.talrivan.metalove.MainActivity;
import com.talrivan.metalove.stubs.backend.BackendServer;
import com.talrivan.metalove.stubs.backend.TrackerCollector;
import com.wellara.luban.launcher.libs.ikautotrack.IKAutoTrackSetupHelper;
import com.wellara.luban.launcher.libs.iktracker.IKTrackerSetupHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Automatic tracking from the app's start; the events as the backend stand-in's collector gets them. */
@RunWith(RobolectricTestRunner.class)
public class AutoTrackTest {
    /**
     * Screens are reported by their class's full name, so these constants are the expected
     * screen_name values.
     */
    private static final String MAIN = MainActivity.class.getName();
    private static final String DIALOG = Dialog.class.getName();
    private BackendServer backend;
    /** How many events the collector had before the test's own. */
    private int mark;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start(0);
    }

    @After
    public void stop() {
        // The heartbeat Timer lives on the process singleton and would otherwise keep sending into
        // later tests.
        stopHeartBeat();
        // Undoes the uid set by the heartbeat test.
        AtomManager.getInstance().setUid("");
        backend.stop();
    }

    /** A private field of the auto-track singleton (read, or written when a value is given). */
    private static Object field(String name, Object... value) {
        try {
            // getDeclaredField finds only fields declared on AutoTrackManager itself, not
            // inherited ones.
            Field field = AutoTrackManager.class.getDeclaredField(name);
            field.setAccessible(true);
            // When a value is given it is written first, so the read below returns the new value.
            if (value.length > 0) {
                field.set(AutoTrackManager.getInstance(), value[0]);
            }
            return field.get(AutoTrackManager.getInstance());
        } catch (ReflectiveOperationException e) {
            // Reflection failures become AssertionError, so callers need no throws clause and the
            // test fails.
            throw new AssertionError(e);
        }
    }

    private static void stopHeartBeat() {
        Timer timer = (Timer) field("mHeartBeatTimer");
        if (timer != null) {
            timer.cancel();
        }
        // The cast passes null as one vararg element; without it null would be the array itself
        // and value.length would throw.
        field("mHeartBeatTimer", (Object) null);
    }

    /**
     * The app's start as on a device, auto track starting before the first Activity, with the backend's config
     * patterns given (none: the stand-in's own). Auto track is a process singleton that an earlier test's app has
     * started, so it is made new first.
     */
    private void start(String... patterns) throws Exception {
        if (patterns.length > 0) {
            // Posted before init, so the config that auto track fetches at start carries these
            // patterns.
            new OkHttpClient().newCall(new Request.Builder().url(backend.baseUrl() + "/autotrack/config")
                    .post(RequestBody.create(MediaType.parse("application/json"), new org.json.JSONArray(patterns).toString()))
                    .build()).execute().close();
        }
        ServiceInfoManager.getInstance().init(RuntimeEnvironment.getApplication(), backend.baseUrl(),
                new RefreshStrategy.ControllableRefreshStrategy());
        // Polls for up to 5000 ms until the config URL key resolves; on timeout it carries on, and
        // the heartbeat wait below fails instead.
        long end = System.currentTimeMillis() + 5000;
        while (ServiceInfoManager.getInstance().getUrl(IKAutoTrackSetupHelper.CONFIG_URL_KEY).isEmpty()
                && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        IKTrackerSetupHelper.initLibAfterAuth();
        // Cancels any timer already running, so that only the one started after the reset below
        // sends heartbeats.
        stopHeartBeat();
        // These fields, together with foregroundCount set to 0, make the first Activity count as a
        // cold launch coming to the foreground, which produces app_start.
        field("initFlag", false);
        field("isColdLauncher", true);
        field("mUid", "");
        field("mAutoTracks", (Object) null);
        ActivityHelper.foregroundCount = 0;
        // Running the main looper's pending tasks lets auto track start before any Activity
        // exists, as on a device.
        shadowOf(Looper.getMainLooper()).idle();
        // mark is still 0 on a new test instance, so this sees every upload since the server
        // started.
        assertTrue(waitFor(() -> !sent("app_heartbeat").isEmpty()));
        assertTrue(waitFor(() -> field("mAutoTracks") != null));
        mark = events().size();
    }

    private static boolean waitFor(BooleanSupplier condition) {
        return DartSide.waitFor(condition, 5000);
    }

    private List<Map<String, Object>> events() {
        List<Map<String, Object>> events = new ArrayList<>();
        // Flattens the uploads in the order the collector holds them.
        for (TrackerCollector.Upload upload : backend.collector().uploads()) {
            events.addAll(upload.events);
        }
        return events;
    }

    /** The keys of the events since the mark. */
    private List<Object> keys() {
        List<Object> keys = new ArrayList<>();
        List<Map<String, Object>> events = events();
        // subList throws if fewer events than mark have arrived.
        for (Map<String, Object> event : events.subList(mark, events.size())) {
            keys.add(event.get("key"));
        }
        return keys;
    }

    /** The keys since the mark come to be these. */
    private void assertKeys(String... keys) {
        // The wait's result is ignored; on timeout the assertEquals below reports the actual keys.
        waitFor(() -> Arrays.asList(keys).equals(keys()));
        assertEquals(Arrays.asList(keys), keys());
    }

    /** The data of the events of key since the mark. */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> sent(String key) {
        List<Map<String, Object>> data = new ArrayList<>();
        List<Map<String, Object>> events = events();
        for (Map<String, Object> event : events.subList(mark, events.size())) {
            if (key.equals(event.get("key"))) {
                data.add((Map<String, Object>) event.get("data"));
            }
        }
        return data;
    }

    private List<Object> pages(String key) {
        List<Object> pages = new ArrayList<>();
        for (Map<String, Object> data : sent(key)) {
            pages.add(data.get("screen_name"));
        }
        return pages;
    }

    private static Button button(MainActivity activity) {
        Button button = new Button(activity);
        // Each button is appended to the content, so the first one's path ends in Button[0] and
        // the second's in Button[1].
        activity.addContentView(button, new android.view.ViewGroup.LayoutParams(10, 10));
        return button;
    }

    private static void click(View view) {
        // Only a pressed view's click is sent, as aClickOnAPressedViewIsSentWithItsPath shows, so
        // the press is held around the hook.
        view.setPressed(true);
        ASMTracker.trackViewOnClick(view);
        view.setPressed(false);
    }

    @Test
    public void appStartsInTheForegroundAndEndsInTheBackground() throws Exception {
        start();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Stopping the only Activity sends its page's leave and app_end; restarting it sends
        // app_start again, with heartbeats in between.
        main.pause().stop();
        main.restart().start();
        assertKeys("app_start", "app_heartbeat", "app_view_screen_in", "app_view_screen_leave", "app_end",
                "app_heartbeat", "app_start", "app_heartbeat");
        Map<String, Object> again = sent("app_start").get(1);
        // The second start of the process is not a first start, so first_start is "0", and it
        // carries mod "1".
        assertEquals(Arrays.asList("0", "1"), Arrays.asList(again.get("first_start"), again.get("mod")));
    }

    @Test
    public void pagesAreTheResumedActivityAndTheDialogsAndFragmentsShownInIt() throws Exception {
        start();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Dialog dialog = new Dialog(main.get());
        dialog.show();
        // A Dialog does not call the hook itself, so the call stands in for instrumented code.
        ASMTracker.trackDialogShow(dialog);
        dialog.dismiss();
        ASMTracker.trackDialogDismiss(dialog);
        // A framework Fragment's page name is the Class's toString(), "class
        // android.app.Fragment", not its plain name.
        AutoTrackManager.getInstance().sendFragmentTrackData(new android.app.Fragment());
        main.pause();
        // Pausing leaves the dialog first and then the Activity, which gives two leaves; the
        // fragment adds none.
        assertTrue(waitFor(() -> pages("app_view_screen_leave").size() == 2));
        assertEquals(Arrays.asList(MAIN, DIALOG, "class android.app.Fragment"), pages("app_view_screen_in"));
        // Both the dialog and the fragment report MainActivity as the screen they came from.
        assertEquals(MAIN, sent("app_view_screen_in").get(1).get("last_screen_name"));
        assertEquals(MAIN, sent("app_view_screen_in").get(2).get("last_screen_name"));
        assertEquals(Arrays.asList(DIALOG, MAIN), pages("app_view_screen_leave"));
    }

    /** An androidx Fragment as instrumented: its onResume and onPause call the hooks. */
    public static class HookedFragment extends Fragment {
        @Override
        public void onResume() {
            super.onResume();
            // Calls the hook only after super, so the fragment is already resumed when the hook
            // runs.
            ASMTracker.trackFragmentResume(this);
        }

        @Override
        public void onPause() {
            super.onPause();
            ASMTracker.trackFragmentPause(this);
        }
    }

    @Test
    public void anAndroidxFragmentResumedAndPausedRunsTheHooksInItsActivitysPage() throws Exception {
        start();
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        HookedFragment fragment = new HookedFragment();
        // commitNow resumes the fragment synchronously, so the assertion below holds without
        // waiting.
        host.get().getSupportFragmentManager().beginTransaction().add(fragment, "hooked").commitNow();
        assertTrue(fragment.isResumed() && AutoTrackDataUtils.isFragment(fragment));
        host.pause();
        assertTrue(waitFor(() -> !sent("app_view_screen_leave").isEmpty()));
        // The fragment's hooks add no page of their own; only the hosting Activity appears.
        assertEquals(Arrays.asList(FragmentActivity.class.getName()), pages("app_view_screen_in"));
        assertEquals(Arrays.asList(FragmentActivity.class.getName()), pages("app_view_screen_leave"));
    }

    @Test
    public void aClickOnAPressedViewIsSentWithItsPath() throws Exception {
        start();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Button pressed = button(main.get());
        Button unpressed = button(main.get());
        click(pressed);
        ASMTracker.trackViewOnClick(unpressed);
        main.pause();
        assertTrue(waitFor(() -> !sent("app_view_screen_leave").isEmpty()));
        assertEquals(1, sent("app_click").size());
        Map<String, Object> click = sent("app_click").get(0);
        // The unpressed click is dropped, and the pressed one has an empty key_id because the
        // button has no id.
        assertEquals(Arrays.asList(MAIN, MAIN + "/Button[0]", ""),
                Arrays.asList(click.get("screen_name"), click.get("xpath"), click.get("key_id")));
    }

    @Test
    public void aHeartBeatAtStartOnEachAtomChangeAndForANewUid() throws Exception {
        start();
        // Resetting mark exposes the whole history, including the heartbeat sent at start.
        mark = 0;
        Map<String, Object> first = sent("app_heartbeat").get(0);
        assertTrue(first.containsKey("user_agent") && first.containsKey("time"));
        assertTrue(Arrays.asList("0", "1").contains(first.get("is64bit")));
        int beats = sent("app_heartbeat").size();
        // Changing the smid alters the atom, which triggers another heartbeat.
        AtomManager.getInstance().setSmid("smid-1");
        assertTrue(waitFor(() -> sent("app_heartbeat").size() > beats));

        AtomManager.getInstance().setUid("42");
        AutoTrackConfig config = AutoTrackManager.getInstance().getAutoTrackConfig();
        AutoTrackManager.getInstance().refreshAutoTrackConfig(config);
        // Two refreshes for the same new uid are made, but only one time-only heartbeat is
        // expected.
        AutoTrackManager.getInstance().refreshAutoTrackConfig(config);
        assertTrue(waitFor(() -> timeOnlyBeats().size() == 1));
        // A condition that is never true turns this into a 300 ms pause, giving a second heartbeat
        // time to appear.
        DartSide.waitFor(() -> false, 300);
        assertEquals(1, timeOnlyBeats().size());
        assertEquals("42", timeOnlyBeats().get(0).get("uid"));
    }

    /** The heartbeats that carry only their time: those of a new uid. */
    private List<Map<String, Object>> timeOnlyBeats() {
        List<Map<String, Object>> beats = new ArrayList<>();
        for (Map<String, Object> event : events()) {
            // This looks at all events, ignoring mark, and keeps the heartbeats whose data has
            // exactly one entry.
            if ("app_heartbeat".equals(event.get("key")) && ((Map<?, ?>) event.get("data")).size() == 1) {
                beats.add(event);
            }
        }
        return beats;
    }

    @Test
    public void onlyEventsMatchingTheConfigsPatternsWhollyAreSent() throws Exception {
        // ".*/Button" is only the start of a button's path: it lets neither click through.
        start(".*MainActivity", ".*/Button\\[1\\]", ".*/Button");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Button first = button(main.get());
        Button second = button(main.get());
        click(first);
        click(second);
        Dialog dialog = new Dialog(main.get());
        // The dialog's screen name matches no pattern, so its show and dismiss send nothing.
        ASMTracker.trackDialogShow(dialog);
        ASMTracker.trackDialogDismiss(dialog);
        main.pause().stop();
        assertTrue(waitFor(() -> !sent("app_end").isEmpty()));
        assertEquals(Arrays.asList(MAIN), pages("app_view_screen_in"));
        assertEquals(Arrays.asList(MAIN), pages("app_view_screen_leave"));
        assertEquals(1, sent("app_click").size());
        // Of the two clicks, only the one on Button[1] matches a pattern wholly.
        assertEquals(MAIN + "/Button[1]", sent("app_click").get(0).get("xpath"));
    }

    @Test
    public void sourceInfoTellsTheCurrentPageAndXpathAViewsPath() throws Exception {
        start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button button = button(activity);
        // getSourceInfo is Base64 JSON without line breaks, carrying appid, uid, page and time.
        JSONObject source = new JSONObject(new String(Base64.decode(AutoTrackManager.getInstance().getSourceInfo(), Base64.NO_WRAP)));
        assertEquals(Arrays.asList("com.talrivan.metalove", AtomManager.getInstance().getAtomModel().getUid(), MAIN),
                Arrays.asList(source.get("appid"), source.get("uid"), source.get("page")));
        assertTrue(waitFor(() -> !sent("app_view_screen_in").isEmpty()));
        // The time equals the screen_time of the Activity's screen-in, which marks when the
        // current page began.
        assertEquals(sent("app_view_screen_in").get(0).get("screen_time"), source.get("time"));
        assertEquals(MAIN + "/Button[0]", AutoTrackManager.getInstance().getXpath(button));

        Dialog dialog = new Dialog(activity);
        Button inDialog = new Button(activity);
        dialog.setContentView(inDialog);
        dialog.show();
        // Once shown, the dialog becomes the current page, and views inside it get paths rooted at
        // the dialog.
        ASMTracker.trackDialogShow(dialog);
        source = new JSONObject(new String(Base64.decode(AutoTrackManager.getInstance().getSourceInfo(), Base64.NO_WRAP)));
        assertEquals(DIALOG, source.get("page"));
        assertEquals(DIALOG + "/Button[0]", AutoTrackManager.getInstance().getXpath(inDialog));
    }

    @Test
    public void aSecondClickWithin300MsAndAMenuItemWithin500MsOfItsLastAreDropped() throws Exception {
        start();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Button button = button(main.get());
        button.setId(android.R.id.button1);
        click(button);
        click(button);
        Thread.sleep(310);
        click(button);
        RoboMenuItem item = new RoboMenuItem(android.R.id.button1);
        ASMTracker.trackMenuItem(item);
        ASMTracker.trackMenuItem(item);
        Thread.sleep(300);
        ASMTracker.trackMenuItem(item);
        Thread.sleep(510);
        ASMTracker.trackMenuItem(item);
        main.pause();
        assertTrue(waitFor(() -> !sent("app_view_screen_leave").isEmpty()));
        assertEquals(4, sent("app_click").size());
    }

    @Test
    public void aPageStaysFromItsResumeToItsPauseAndItsDialogsLeaveAndComeBackWithIt() throws Exception {
        start();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Dialog dialog = new Dialog(main.get());
        ASMTracker.trackDialogShow(dialog);
        // The 50 ms pause guarantees the measured stay below is at least 50.
        Thread.sleep(50);
        main.pause();
        // Pausing leaves the dialog and then the Activity; resuming brings back the Activity and
        // then its dialog.
        main.resume();
        assertTrue(waitFor(() -> pages("app_view_screen_in").size() == 4));
        assertEquals(Arrays.asList(MAIN, DIALOG, MAIN, DIALOG), pages("app_view_screen_in"));
        assertEquals(Arrays.asList(DIALOG, MAIN), pages("app_view_screen_leave"));
        List<Map<String, Object>> in = sent("app_view_screen_in");
        List<Map<String, Object>> leave = sent("app_view_screen_leave");
        // The Activity's stay is its leave time, at index 1, minus its first screen-in time.
        long stay = Long.parseLong((String) leave.get(1).get("leave_screen_time")) - Long.parseLong((String) in.get(0).get("screen_time"));
        assertTrue(stay >= 50);
        assertEquals(MAIN, in.get(3).get("last_screen_name"));
    }

    @Test
    public void anActivityBroughtBackToTheFrontIsTheCurrentPageAgain() throws Exception {
        start();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.pause();
        ActivityController<FragmentActivity> other = Robolectric.buildActivity(FragmentActivity.class).setup();
        other.pause();
        main.resume();
        // The dialog's last_screen_name is MainActivity, the page that was brought back, not
        // FragmentActivity.
        ASMTracker.trackDialogShow(new Dialog(main.get()));
        main.pause();
        assertTrue(waitFor(() -> pages("app_view_screen_leave").size() == 4));
        String fragmentActivity = FragmentActivity.class.getName();
        assertEquals(Arrays.asList(MAIN, fragmentActivity, MAIN, DIALOG), pages("app_view_screen_in"));
        assertEquals(MAIN, sent("app_view_screen_in").get(3).get("last_screen_name"));
        assertEquals(Arrays.asList(MAIN, fragmentActivity, DIALOG, MAIN), pages("app_view_screen_leave"));
    }

    /** A listener that takes the one under the other key (if any) out of both helpers whenever it is called. */
    private static class Leaving implements DialogHelper.DialogLifeCallback, ActivityHelper.ActivityLifeCallback {
        private final String other;

        Leaving(String other) {
            this.other = other;
        }

        private void called() {
            if (other != null) {
                DialogHelper.getInstance().unRegisterLifeCallback(other);
                ActivityHelper.getInstance().unRegisterLifeCallback(other);
            }
        }

        @Override public void onDialogShow(Object object) { called(); }
        @Override public void onDialogDismiss(Object object) { called(); }
        @Override public void onActivityCreate(Activity activity) { called(); }
        @Override public void onActivityDestroy(Activity activity) { called(); }
        @Override public void onActivityStart(Activity activity) { called(); }
        @Override public void onActivityStop(Activity activity) { called(); }
        @Override public void onActivityResume(Activity activity) { called(); }
        @Override public void onActivityPause(Activity activity) { called(); }
    }

    @Test
    public void listenersMayLeaveDuringADispatchAndAStoppedMonitorHearsNoMoreDialogs() throws Exception {
        start();
        // "Aa" and "BB" hash alike and share a bin, so the iterator has fetched "BB" when "Aa" takes it out.
        Leaving aa = new Leaving("BB");
        Leaving bb = new Leaving(null);
        Dialog dialog = new Dialog(RuntimeEnvironment.getApplication());
        DialogHelper.getInstance().registerLifeCallback("Aa", aa);
        DialogHelper.getInstance().registerLifeCallback("BB", bb);
        ASMTracker.trackDialogShow(dialog);
        // Registered again because aa removed it during the show dispatch, so both listeners are
        // present for the dismiss.
        DialogHelper.getInstance().registerLifeCallback("BB", bb);
        ASMTracker.trackDialogDismiss(dialog);
        DialogHelper.getInstance().unRegisterLifeCallback("Aa");
        // The same removal mid-dispatch is repeated on ActivityHelper, this time while an Activity
        // is created.
        ActivityHelper.getInstance().registerLifeCallback("Aa", aa);
        ActivityHelper.getInstance().registerLifeCallback("BB", bb);
        Robolectric.buildActivity(Activity.class).create();
        ActivityHelper.getInstance().unRegisterLifeCallback("Aa");

        List<Object> opened = new ArrayList<>();
        BehaviorMonitorImpl monitor = new BehaviorMonitorImpl();
        // Only the page-open callback is given; it collects the opened page's name.
        monitor.startMonitor(null, (current, refer) -> opened.add(current.pageName), null, null, null);
        ASMTracker.trackDialogShow(dialog);
        monitor.stopMonitor();
        // After stopMonitor the monitor no longer hears dialogs, so this show leaves opened with
        // just one DIALOG.
        ASMTracker.trackDialogShow(dialog);
        assertEquals(Arrays.asList(DIALOG), opened);
    }
}
