/*
 * Robolectric tests that build MainActivity, hand its Flutter engine to DartSide, and call the
 * engine's platform channels the way Dart would. Each reply is checked either by its value or by
 * its kind, such as "success" or "notImplemented". The channels covered are the router and its
 * deep-link event stream, the function channel and its message dispatchers, the screenshot and
 * volume utilities, and the map plugin's batch getters. One test applies AppDensity directly to
 * two activities. Every test that talks to Dart builds its own activity, so no engine or listener
 * carries over between tests.
 */
package com.talrivan.metalove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.view.WindowManager;

import com.talrivan.metalove.util.AppDensity;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.wt.wt_funcation.channel.MessageDispatcher;
import com.wt.wt_funcation.channel.WTMessageChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The plugins that MainActivity's engine registers, driven from the Dart side. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityPluginsTest {

    private static final String LINK = "metalove://com.talrivan.metalove/diary";

    private static DartSide start(ActivityController<MainActivity> controller) {
        // setup() runs the activity through create, start and resume, so the engine exists before
        // it is read.
        return new DartSide(controller.setup().get().getFlutterEngine());
    }

    @Test
    public void canOpenAppAnswersWhetherAnAppHandlesTheUri() {
        DartSide dart = start(Robolectric.buildActivity(MainActivity.class));
        // canOpenApp takes a JSON string with a "url" key; input that is not JSON answers false
        // rather than an error.
        assertEquals(true, dart.call("wtrouter", "canOpenApp", "{\"url\":\"" + LINK + "\"}").value);
        assertEquals(false, dart.call("wtrouter", "canOpenApp", "{\"url\":\"nosuchapp://x\"}").value);
        assertEquals(false, dart.call("wtrouter", "canOpenApp", "not json").value);
    }

    @Test
    public void openAppStartsTheHandlingActivityOnly() {
        DartSide dart = start(Robolectric.buildActivity(MainActivity.class));
        assertEquals(false, dart.call("wtrouter", "openApp", "{\"url\":\"nosuchapp://x\"}").value);
        // A URI that nothing handles must start no activity at all, so the queue of started
        // activities stays empty.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(true, dart.call("wtrouter", "openApp", "{\"url\":\"" + LINK + "\"}").value);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse(LINK), started.getData());
        // A method the router does not know falls through to notImplemented.
        assertEquals("notImplemented", dart.call("wtrouter", "other", null).kind);
    }

    @Test
    public void deepLinksReachTheListenerOnceEvenWhenTheyCameFirst() {
        // The link is in the launching intent, so it arrives before any Dart listener exists.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK));
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, link);
        DartSide dart = start(controller);
        List<Object> events = dart.listen("wt_router_scheme_notification");
        // The listener is attached only after setup, yet it gets the launch link exactly once, as
        // a map with a single "url" entry. The plugin must therefore keep that first link until
        // someone listens.
        assertEquals(Collections.singletonList(Collections.singletonMap("url", LINK)), events);

        // A later VIEW intent is pushed straight to the already attached listener.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + "?again=1")));
        assertEquals(2, events.size());
        assertEquals(Collections.singletonMap("url", LINK + "?again=1"), events.get(1));
        // An intent with no data sends no event, so the count stays at two.
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        assertEquals(2, events.size());
    }

    @Test
    public void platformVersionAndMessagesFromDart() {
        DartSide dart = start(Robolectric.buildActivity(MainActivity.class));
        assertEquals("Android " + android.os.Build.VERSION.RELEASE,
                dart.call("wt_funcation", "getPlatformVersion", null).value);
        assertEquals("notImplemented", dart.call("wt_funcation", "other", null).kind);

        List<String> got = new ArrayList<>();
        // Each dispatcher records what it was handed, so the list shows both the order of
        // dispatchers and what each one received.
        MessageDispatcher dispatcher = (type, message) -> got.add(type + "=" + message);
        WTMessageChannel.ins().registerDispatcher(dispatcher);
        WTMessageChannel.ins().registerDispatcher((type, message) -> got.add("second"));
        // The "data" value is itself a JSON string; the first dispatcher must get it as that inner
        // text, {"uid":1}, next to the type.
        dart.send("wt/message/native", "{\"type\":\"login\",\"data\":\"{\\\"uid\\\":1}\"}");
        dart.send("wt/message/native", "not json");
        dart.send("wt/message/native", "{\"type\":\"no data\"}");
        // Exactly two entries means that only the well-formed message reached the dispatchers,
        // both of them in registration order. The message that is not JSON and the one without
        // "data" were each dispatched to no one.
        assertEquals(Arrays.asList("login={\"uid\":1}", "second"), got);
    }

    @Test
    public void forbidShotSetsTheSecureFlagAndVolume() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        DartSide dart = start(controller);
        // Only the FLAG_SECURE bit of the window flags is compared, so other flags on the window
        // do not matter.
        int secure = WindowManager.LayoutParams.FLAG_SECURE;
        assertEquals("success", dart.call("wtutils/flutter_forbidshot", "setOn", null).kind);
        assertEquals(secure, controller.get().getWindow().getAttributes().flags & secure);
        assertEquals("success", dart.call("wtutils/flutter_forbidshot", "setOff", null).kind);
        assertEquals(0, controller.get().getWindow().getAttributes().flags & secure);
        assertEquals("notImplemented", dart.call("wtutils/flutter_forbidshot", "other", null).kind);
        // The bare "wtutils" channel answers notImplemented for this method, separately from its
        // forbidshot sub-channel.
        assertEquals("notImplemented", dart.call("wtutils", "other", null).kind);

        AudioManager audio = (AudioManager) controller.get().getSystemService(android.content.Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The volume is a fraction of the music stream's maximum.
        assertEquals("success", dart.call("wtutils/flutter_forbidshot", "setVolume",
                Collections.singletonMap("volume", 0.5)).kind);
        // The index is truncated: with a maximum of 15, 0.5 gives 7.5, which is stored as 7.
        assertEquals((int) (max * 0.5), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Reading back divides the stored index by the maximum, so with a maximum of 15 the answer
        // is 7/15, about 0.4667, not the 0.5 that was set.
        assertEquals((int) (max * 0.5) / (float) max,
                (Float) dart.call("wtutils/flutter_forbidshot", "volume", null).value, 0.0001f);
    }

    @Test
    public void customDensityScalesSpTextLikeDpLayoutInEveryActivity() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The user's font scale is the ratio of scaledDensity to density, taken before any custom
        // density is applied.
        float fontScale = first.getResources().getDisplayMetrics().scaledDensity / first.getResources().getDisplayMetrics().density;
        for (MainActivity activity : Arrays.asList(first, second)) {
            // A design width of 160 makes density equal widthPixels / 160; a 320-pixel-wide screen
            // gives 2.0.
            AppDensity.Companion.applyCustomDensity(RuntimeEnvironment.getApplication(), activity, 160f);
            android.util.DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            assertEquals(metrics.widthPixels / 160f, metrics.density, 0.0001f);
            // scaledDensity keeps the earlier font-scale ratio on top of the new density, so sp
            // text grows with dp layout in both activities.
            assertEquals(metrics.density * fontScale, metrics.scaledDensity, 0.0001f);
        }
    }

    @Test
    public void mapPluginHandsCallsToTheBatchGetters() {
        DartSide dart = start(Robolectric.buildActivity(MainActivity.class));
        // The batch getter takes a list of argument maps, each holding its target object under
        // "__this__", and answers one latitude per entry.
        Object reply = dart.call("me.nordador/tmap_map_fluttify",
                "com.tencent.tencentmap.mapsdk.maps.model.LatLng::get_latitude_batch",
                Arrays.asList(Collections.singletonMap("__this__", new LatLng(31.5, 121.25)),
                        Collections.singletonMap("__this__", new LatLng(-1, 2)))).value;
        // The answers come back in the order of the argument list, as doubles: the integer -1
        // given to LatLng returns as -1.0.
        assertEquals(Arrays.asList(31.5, -1.0), reply);
        assertEquals("notImplemented", dart.call("me.nordador/tmap_map_fluttify", "nothing::here", null).kind);
    }
}
