/*
 * Tests the home-screen widgets under Robolectric. Each widget case parses a JSON envelope with
 * Gson, draws it through WidgetUIUtil on a 2x2 widget and a 5x2 widget bound in the shadow
 * AppWidgetManager, and reads the resulting views back through HomeScreen helpers. Before every
 * test, freshInstall initializes MMKV and resets the AtomManager uid. Other tests check that
 * FitTransformations resizes bitmaps and keys Glide's disk cache by size and fit mode, that
 * AlarmHelper's alarm starts WidgetUpdateService, and that AppWidgetIDRepo keeps ids per widget
 * size while one alarm stays scheduled.
 */
package com.talrivan.metalove.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavatro.ingkee.atom.AtomManager;
import com.talrivan.metalove.DartSide;
import com.talrivan.metalove.HomeScreen;
import com.talrivan.metalove.R;
import com.talrivan.metalove.util.FitTransformations;
import com.talrivan.metalove.util.ImgFit;
import com.talrivan.metalove.widget.service.WidgetUpdateService;
import com.talrivan.metalove.widget.model.ResponseEntity;
import com.talrivan.metalove.widget.model.WidgetDataEntity;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The widgets' rules: the layout each kind of data picks, the empty state, the ids kept per size. */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(context);
    /**
     * JUnit builds a new test instance for each test method, so every test gets its own
     * HomeScreen.
     */
    private final HomeScreen home = new HomeScreen();

    @Before
    public void freshInstall() {
        // MMKV has to be initialized before code under test opens a store, and doing it in @Before
        // gives every test that setup.
        MMKV.initialize(context);
        // AtomManager is a singleton that outlives test instances, so its uid is reset here before
        // each test.
        AtomManager.getInstance().setUid("");
    }

    /**
     * The anonymous TypeToken subclass keeps the generic argument, so Gson fills data as a
     * WidgetDataEntity rather than as a plain map.
     */
    private static ResponseEntity<WidgetDataEntity> response(String json) {
        return new Gson().fromJson(json, new TypeToken<ResponseEntity<WidgetDataEntity>>() { }.getType());
    }

    /** Draws the response on a widget of each size and answers the two layouts, "2x2 layout / 5x2 layout". */
    private String layouts(String data) {
        // Wraps the fragment in an envelope whose dm_error is 0. For example, "{\"lover_diary\":
        // {\"type\": 0}}" becomes a response whose data.lover_diary.type is 0.
        ResponseEntity<WidgetDataEntity> response = response("{\"dm_error\": 0, \"data\": " + data + "}");
        // Ids 1 and 2 are bound again on every call, so repeated calls keep drawing onto the same
        // two widgets.
        shadowOf(manager).bindAppWidgetId(1, home.provider("2x2"));
        shadowOf(manager).bindAppWidgetId(2, home.provider("5x2"));
        WidgetUIUtil.Companion.on2x2WidgetUIUpdate(response, context, manager, 1);
        WidgetUIUtil.Companion.on5x2WidgetUIUpdate(response, context, manager, 2);
        // The condition never becomes true, so this just waits out the 50 ms timeout, giving
        // posted drawing time to land.
        DartSide.waitFor(() -> false, 50);
        // Answers, for example, "my_appwidget_layout / my_appwidget_5x5_def_layout".
        return HomeScreen.layoutOf(home.view(1)) + " / " + HomeScreen.layoutOf(home.view(2));
    }

    @Test
    public void eachKindOfDataPicksItsLayout() {
        // A type-2 diary whose feed type is filled in by %d. The assertions below map 1 to text, 2
        // to image and 3 to voice.
        String diary = "{\"lover_diary\": {\"type\": 2, \"feed\": {\"type\": %d, \"content\": {\"text\": \"t\"}}}}";
        // %s inserts extra fields into the lover object, so one template covers a mood with a
        // voice, one without, and one with an empty voice.
        String mood = "{\"lover_diary\": {\"type\": 1, \"mood\": {\"lover\": {\"name\": \"n\", \"text\": \"t\"%s}}}}";
        assertEquals("my_appwidget_layout / my_appwidget_5x5_def_layout", layouts(String.format(diary, 1)));
        assertEquals("my_appwidget_image_layout / my_appwidget_5x5_image_layout", layouts(String.format(diary, 2)));
        assertEquals("my_appwidget_voice_layout / my_appwidget_5x5_voice_layout", layouts(String.format(diary, 3)));
        // An unknown feed type such as 9 falls back to the default layouts.
        assertEquals("my_appwidget_layout / my_appwidget_5x5_def_layout", layouts(String.format(diary, 9)));
        assertEquals("my_appwidget_layout / my_appwidget_5x5_def_layout",
                layouts("{\"lover_diary\": {\"type\": 2}}"));
        // A mood picks the voice layout when it has a voice; without one (missing or "") it is a text mood.
        assertEquals("my_appwidget_voice_layout / my_appwidget_5x5_voice_layout",
                layouts(String.format(mood, ", \"voice\": \"v.aac\", \"dur\": 8")));
        assertEquals("my_appwidget_layout / my_appwidget_5x5_def_layout", layouts(String.format(mood, "")));
        assertEquals("my_appwidget_layout / my_appwidget_5x5_def_layout",
                layouts(String.format(mood, ", \"voice\": \"\"")));
        // With lover_diary type 0 the default layout is used and its content shows the empty-state
        // hint checked next.
        assertEquals("my_appwidget_layout / my_appwidget_5x5_def_layout", layouts("{\"lover_diary\": {\"type\": 0}}"));
        assertEquals("另一半更新心情和日记后，将显示在这里",
                ((TextView) home.view(1).findViewById(R.id.AppWidgetContentTv)).getText().toString());
    }

    @Test
    public void onlyTheEmptyCodeReplacesShownDataOtherErrorsKeepIt() {
        // Draws full data first, so both titles are built from love_days 9 before any error
        // response arrives.
        layouts("{\"love_days\": 9, \"unread_num\": 2, \"mood\": {\"stat\": 1, \"name\": \"开心\"}, \"lover_diary\":"
                + " {\"type\": 2, \"love_days\": 9, \"feed\": {\"type\": 1, \"content\": {\"text\": \"日记\"}}}}");
        // A failing code with no data at all must leave what is shown untouched.
        ResponseEntity<WidgetDataEntity> failed = response("{\"dm_error\": 500}");
        WidgetUIUtil.Companion.on2x2WidgetUIUpdate(failed, context, manager, 1);
        WidgetUIUtil.Companion.on5x2WidgetUIUpdate(failed, context, manager, 2);
        // The title from love_days 9 survives the 500 response on both sizes.
        for (int widget : new int[] {1, 2}) {
            assertEquals("第9天", ((TextView) home.view(widget).findViewById(R.id.AppWidgetTitleTv)).getText().toString());
        }
        // Code -99 clears the widgets even though the envelope still carries a data object.
        ResponseEntity<WidgetDataEntity> empty = response("{\"dm_error\": -99, \"data\": {\"lover_diary\": {}}}");
        WidgetUIUtil.Companion.on2x2WidgetUIUpdate(empty, context, manager, 1);
        WidgetUIUtil.Companion.on5x2WidgetUIUpdate(empty, context, manager, 2);
        for (int widget : new int[] {1, 2}) {
            View view = home.view(widget);
            assertEquals("情侣桌面", ((TextView) view.findViewById(R.id.AppWidgetTitleTv)).getText().toString());
            assertEquals("另一半更新心情和日记后，将显示在这里",
                    ((TextView) view.findViewById(R.id.AppWidgetContentTv)).getText().toString());
        }
        // describe dumps the 5x2 view tree as text, and the assertions pass it as their message so
        // a failure prints the whole tree.
        String right = HomeScreen.describe(home.view(2));
        assertTrue(right, right.contains("AppWidgetMoodBtnTv: \"心情\"") && right.contains("AppWidgetAlertNumTv: \"0\""));
        // The trailing newline makes the drawable-name match exact, so a longer name starting with
        // widget_alert would not pass.
        assertTrue(right, right.contains("AppWidgetAlertBtnIv: widget_alert\n"));
    }

    @Test
    public void fitTransformationsFillTheWantedSizeAndKeyTheCacheByIt() throws Exception {
        // BitmapResource.obtain needs a pool, and the one from Glide's singleton is used.
        BitmapPool pool = Glide.get(context).getBitmapPool();
        // A 40x10 source is 4:1 while the target is 2:1, so a 100x50 result shows that FILL_XY
        // stretches instead of keeping the aspect ratio.
        Bitmap wide = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        Bitmap filled = new FitTransformations(100, 50, ImgFit.FILL_XY)
                .transform(context, BitmapResource.obtain(wide, pool), 100, 50).get();
        assertEquals(Arrays.asList(100, 50), Arrays.asList(filled.getWidth(), filled.getHeight()));

        Set<String> keys = new HashSet<>();
        for (FitTransformations fit : new FitTransformations[] {new FitTransformations(100, 50, ImgFit.FILL_XY),
                new FitTransformations(80, 50, ImgFit.FILL_XY), new FitTransformations(100, 50, ImgFit.FIT_CENTER)}) {
            // A fresh digest for each transformation makes every key cover only that
            // transformation's own bytes.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            fit.updateDiskCacheKey(digest);
            keys.add(Arrays.toString(digest.digest()));
        }
        // The first two differ only in width and the first and third only in fit mode, so three
        // distinct keys show that both feed the cache key.
        assertEquals(3, keys.size());
    }

    @Test
    public void theServiceAlarmStartsTheUpdateService() throws Exception {
        // Schedules an alarm for the 5x2 update action with widget id 7, request code 10011 and 60
        // 000 ms.
        AlarmHelper.Companion.startServiceAlarm(context, "android.appwidget.action.5X2_UPDATE", new int[] {7}, 10011, 60_000, null);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Sends the alarm's PendingIntent directly instead of advancing the clock.
        shadowOf(alarms).getScheduledAlarms().get(0).operation.send();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Resolving through the package manager checks which service component the started intent
        // reaches.
        assertEquals(WidgetUpdateService.class.getName(),
                context.getPackageManager().resolveService(started, 0).serviceInfo.name);
    }

    @Test
    public void idsAreKeptPerSizeAndTheAlarmStaysWhileA2x2WidgetIsLeft() {
        // home.add returns the new widget id, and the repository stores ids as strings keyed by
        // widget type.
        int big = home.add("5x2");
        int small = home.add("2x2");
        int other = home.add("2x2");
        assertEquals(Collections.singleton(String.valueOf(big)), AppWidgetIDRepo.Companion.fetchLocalWidgetIds(WidgetType.Widget5x2));
        assertEquals(new HashSet<>(Arrays.asList(String.valueOf(small), String.valueOf(other))),
                AppWidgetIDRepo.Companion.fetchLocalWidgetIds(WidgetType.Widget2x2));
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Three widgets of two sizes still share a single scheduled alarm.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        home.remove("5x2", big, true);
        assertTrue(AppWidgetIDRepo.Companion.fetchLocalWidgetIds(WidgetType.Widget5x2).isEmpty());
        // The alarm survives removing the only 5x2 widget because two 2x2 widgets remain.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        home.remove("2x2", small, false);
        // Removing one 2x2 id leaves the other in the repository.
        assertEquals(Collections.singleton(String.valueOf(other)), AppWidgetIDRepo.Companion.fetchLocalWidgetIds(WidgetType.Widget2x2));
    }
}
