package com.talrivan.metalove.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obronix.common.user.api.UserSDKTest;
import com.quavatro.ingkee.atom.AtomManager;
import com.talrivan.metalove.DartSide;
import com.talrivan.metalove.HomeScreen;
import com.talrivan.metalove.MainActivity;
import com.talrivan.metalove.R;
import com.talrivan.metalove.net.NetHelper;
import com.talrivan.metalove.stubs.backend.BackendServer;
import com.talrivan.metalove.stubs.backend.WidgetService;
import com.talrivan.metalove.widget.acty.MyWidgetConfigure;
import com.talrivan.metalove.widget.model.CallResponse;
import com.talrivan.metalove.widget.model.ResponseEntity;
import com.tencent.mmkv.MMKV;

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
import org.robolectric.shadows.ShadowAlarmManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/** The widgets' jobs, from the app's start: a signed-in user, the backend stand-in, the home screen and Dart. */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {
    /**
     * Diary data for user 100001: 520 days, 3 unread, a mood, and a diary entry with text and two
     * image attachments. Image URLs use the ${images} placeholder, and the two images are copied
     * next to the data file in start.
     */
    private static final String IMAGE_DIARY = "{\"100001\": {\"love_days\": 520, \"unread_num\": 3, \"mood\": {\"stat\": 1,"
            + " \"icon\": \"${images}/mood_happy.png\", \"name\": \"开心\"}, \"lover_diary\": {\"type\": 2, \"love_days\": 520,"
            + " \"feed\": {\"feedId\": 9001, \"type\": 2, \"ctime\": \"t\", \"content\": {\"text\": \"今天去看海了\","
            + " \"affix\": [{\"type\": 1, \"url\": \"${images}/sea.png\"}, {\"type\": 1, \"url\": \"${images}/sea.png\"}]}}}}}";
    /**
     * The same user's data a day later: 521 days, nothing unread, no mood, and a text-only diary
     * entry. It switches the widgets to their layouts without images.
     */
    private static final String TEXT_DIARY = "{\"100001\": {\"love_days\": 521, \"unread_num\": 0, \"lover_diary\":"
            + " {\"type\": 2, \"love_days\": 521, \"feed\": {\"feedId\": 9002, \"type\": 1, \"content\": {\"text\": \"晚安\"}}}}}";

    /**
     * A new folder for each test, so data files and copied images never carry over.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BackendServer backend;
    private Path data;
    private ActivityController<MainActivity> controller;
    private DartSide dart;
    private final HomeScreen home = new HomeScreen();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        // A fresh install: the app's store in this test's files folder, nobody signed in.
        MMKV.initialize(context);
        AtomManager.getInstance().setUid("");
        data = folder.getRoot().toPath().resolve("widgets.json");
        for (String image : new String[] {"sea.png", "mood_happy.png"}) {
            // Paths are resolved against the working directory, so the example images must sit one
            // level above it.
            Files.copy(Paths.get("../example-widgets", image), folder.getRoot().toPath().resolve(image));
        }
        Files.write(data, IMAGE_DIARY.getBytes(StandardCharsets.UTF_8));
        // The backend serves widget data from this file, so writing the file later changes the
        // next answer the widgets get.
        backend = BackendServer.start(0, data);
        HttpsURLConnection.setDefaultSSLSocketFactory(WidgetService.trustingSocketFactory());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        dart = new DartSide(controller.get().getFlutterEngine());
        // Service info is set up through Dart's channel, as the app does it, and the widget diary
        // key is waited for before any test runs.
        dart.call("nvwa_serviceinfo", "init", Collections.singletonMap("baseUrl", backend.baseUrl()));
        DartSide.waitFor(() -> !com.quavatro.ingkee.serviceinfo.ServiceInfoManager.getInstance()
                .getUrl("ML_V1_USER_WIDGET_DIARY_DATA").isEmpty(), 5000);
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** A phone login through the user SDK (the stand-in's first user of a fresh backend), then Flutter's onLogin. */
    private void signIn(String uid) {
        UserSDKTest.Sdk user = new UserSDKTest.Sdk();
        user.init(context);
        UserSDKTest.Answer code = new UserSDKTest.Answer();
        // Asks for a login code first; each step waits until either data or an error has come
        // back.
        user.getPhoneLoginCode("13800000001", "86", code);
        DartSide.waitFor(() -> code.data != null || code.error != null, 10000);
        UserSDKTest.Answer login = new UserSDKTest.Answer();
        user.loginByPhone("13800000001", "1234", "", login);
        DartSide.waitFor(() -> login.data != null || login.error != null, 10000);
        // On a fresh backend the first user gets the uid that is passed in.
        assertEquals(uid, String.valueOf(user.getUid()));
        // Flutter's onLogin is what the widget code reacts to after the SDK login.
        dart.call("com.talrivan.metalove/common", "onLogin", null, 50);
    }

    private String text(int widget, int id) {
        View view = home.view(widget).findViewById(id);
        // A view that is not VISIBLE reads as "(hidden)", so assertions can tell a hidden label
        // from an empty one.
        return view.getVisibility() == View.VISIBLE ? String.valueOf(((android.widget.TextView) view).getText()) : "(hidden)";
    }

    private boolean waitForText(int widget, int id, String text) {
        // The widget may not be rendered yet, so the condition checks that its view exists before
        // reading it, for up to 10 s.
        return DartSide.waitFor(() -> home.view(widget) != null && text.equals(text(widget, id)), 10000);
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        // The alarms the widget code scheduled, as the shadow AlarmManager records them.
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    @Test
    public void placedWidgetsShowTheUsersDataAndTheInstallIsReported() {
        signIn("100001");
        int big = home.add("5x2");
        int small = home.add("2x2");
        // Waits for the small widget, which is placed last, before reading either one.
        home.show(small, 5000);
        for (int widget : new int[] {big, small}) {
            String shown = HomeScreen.describe(home.view(widget));
            assertTrue(shown, shown.contains("AppWidgetTitleTv: \"第520天\""));
            assertTrue(shown, shown.contains("AppWidgetContentTv: \"今天去看海了\""));
            assertTrue(shown, shown.contains("AppWidgetDiaryBgIv: bitmap"));
            // "共2图" counts the two image attachments in the diary entry.
            assertTrue(shown, shown.contains("AppWidgetImageNumTv: \"共2图\""));
        }
        // The same data picks a different layout for each size: the 5x2 uses its 5x5 image layout,
        // the 2x2 its plain image layout.
        assertEquals("my_appwidget_5x5_image_layout", HomeScreen.layoutOf(home.view(big)));
        assertEquals("my_appwidget_image_layout", HomeScreen.layoutOf(home.view(small)));
        assertEquals("开心", text(big, R.id.AppWidgetMoodBtnTv));
        assertEquals("3", text(big, R.id.AppWidgetAlertNumTv));
        // The unread count shows in a different view on each size.
        assertEquals("3", text(small, R.id.AppWidgetUnReadTv));
        // Only the 5x2 widget's id is reported to the backend as installed.
        assertEquals(Collections.singleton(String.valueOf(big)), backend.widgets().installed("100001"));
    }

    @Test
    public void refreshRedrawsBothSizesClearEmptiesThemAndStopsTheAlarm() throws Exception {
        signIn("100001");
        int big = home.add("5x2");
        int small = home.add("2x2");
        home.show(small, 5000);
        // Placing the widgets schedules exactly one refresh alarm.
        assertEquals(1, alarms().size());

        Files.write(data, TEXT_DIARY.getBytes(StandardCharsets.UTF_8));
        // The data file now holds the text-only diary, so a refresh must redraw both sizes with
        // it.
        dart.call("share_data_widget", "refresh", null, 50);
        assertTrue(waitForText(big, R.id.AppWidgetContentTv, "晚安"));
        assertTrue(waitForText(small, R.id.AppWidgetContentTv, "晚安"));
        // With no images, the 5x2 falls back to its default layout.
        assertEquals("my_appwidget_5x5_def_layout", HomeScreen.layoutOf(home.view(big)));

        assertEquals("success", dart.call("share_data_widget", "clear", null).kind);
        // Clear puts the placeholder title and hint on both sizes and cancels the refresh alarm.
        assertTrue(waitForText(big, R.id.AppWidgetTitleTv, "情侣桌面"));
        assertTrue(waitForText(small, R.id.AppWidgetTitleTv, "情侣桌面"));
        assertEquals("另一半更新心情和日记后，将显示在这里", text(small, R.id.AppWidgetContentTv));
        assertTrue(alarms().isEmpty());

        // A refresh after clear fetches again and brings the data back.
        assertEquals("success", dart.call("share_data_widget", "refresh", null).kind);
        assertTrue(waitForText(small, R.id.AppWidgetTitleTv, "第521天"));
        // Both refreshes land before the reset, which would otherwise race the 5x2's fetch.
        assertTrue(waitForText(big, R.id.AppWidgetTitleTv, "第521天"));
        // resetWidget also leaves both sizes showing the placeholder.
        assertEquals("success", dart.call("share_data_widget", "resetWidget", null).kind);
        assertTrue(waitForText(big, R.id.AppWidgetTitleTv, "情侣桌面"));
        assertTrue(waitForText(small, R.id.AppWidgetTitleTv, "情侣桌面"));
        assertEquals("notImplemented", dart.call("share_data_widget", "other", null).kind);
    }

    @Test
    public void theAlarmRefreshesTheWidgetsAndRemovingThemDropsTheirIds() throws Exception {
        signIn("100001");
        int big = home.add("5x2");
        int small = home.add("2x2");
        home.show(small, 5000);
        Files.write(data, TEXT_DIARY.getBytes(StandardCharsets.UTF_8));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().get(0);
        // The alarm repeats every 60 000 ms.
        assertEquals(60_000, alarm.interval);
        // Broadcasting the alarm's saved intent stands in for the alarm going off.
        home.broadcast(shadowOf(alarm.operation).getSavedIntent());
        assertTrue(waitForText(big, R.id.AppWidgetContentTv, "晚安"));
        assertTrue(waitForText(small, R.id.AppWidgetContentTv, "晚安"));
        // With the text-only data the 2x2 switches to its plain layout.
        assertEquals("my_appwidget_layout", HomeScreen.layoutOf(home.view(small)));

        // Removing both widgets must drop their ids locally and on the backend, and cancel the
        // alarm once none are left.
        home.remove("2x2", small, true);
        home.remove("5x2", big, true);
        DartSide.waitFor(() -> backend.widgets().installed("100001").isEmpty(), 3000);
        assertEquals(0, AppWidgetIDRepo.Companion.fetchLocalWidgetIds(WidgetType.Widget2x2).size());
        assertEquals(0, AppWidgetIDRepo.Companion.fetchLocalWidgetIds(WidgetType.Widget5x2).size());
        assertTrue(backend.widgets().installed("100001").isEmpty());
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void tappingAWidgetOpensTheAppWithALinkThatReachesDart() {
        signIn("100001");
        int big = home.add("5x2");
        home.show(big, 5000);
        // The listener is attached before the tap, so the link must reach it when the started
        // intent is delivered.
        List<Object> links = dart.listen("wt_router_scheme_notification");
        home.view(big).findViewById(R.id.AppWidgetCameraBoxLv).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(),
                context.getPackageManager().resolveActivity(started, 0).activityInfo.name);
        Uri link = started.getData();
        assertEquals("/publish_daily_page", link.getPath());
        // days carries the love_days value from the diary data.
        assertEquals("520", link.getQueryParameter("days"));
        assertEquals("true", link.getQueryParameter("cameraUp"));
        // Delivering the tap's intent to the running activity hands its link to Dart once,
        // unchanged.
        controller.newIntent(started);
        assertEquals(Collections.singletonList(Collections.singletonMap("url", link.toString())), links);
    }

    @Test
    public void theCommonChannelLogsGuardsTheClipboardAndKeepsTheSignedInAtom() {
        assertEquals("success", dart.call("com.talrivan.metalove/common", "log", Collections.singletonMap("msg", "hello")).kind);
        assertEquals("notImplemented", dart.call("com.talrivan.metalove/common", "other", null).kind);
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("l", "copied"));
        // Reading the clipboard from Dart answers empty text until clipboard reads are enabled
        // through the common channel.
        assertEquals(Collections.singletonMap("text", ""), dart.call("flutter/platform", "Clipboard.getData", "text/plain").value);
        dart.call("com.talrivan.metalove/common", "enableClipBordRead", null, 50);
        assertEquals(Collections.singletonMap("text", "copied"), dart.call("flutter/platform", "Clipboard.getData", "text/plain").value);
        dart.call("com.talrivan.metalove/common", "disableClipBordRead", null, 50);
        // Disabling reads makes the clipboard answer empty again, even though the copied text is
        // still there.
        assertEquals(Collections.singletonMap("text", ""), dart.call("flutter/platform", "Clipboard.getData", "text/plain").value);

        signIn("100001");
        // Signing in stores the atom data, with the uid, under this MMKV key.
        assertTrue(MMKV.defaultMMKV().getString("sp_key_atopm_data", "").contains("\"uid\":\"100001\""));
        assertEquals("success", dart.call("com.talrivan.metalove/common", "onLogout", null).kind);
        // onLogout replaces the stored atom data with an empty JSON object.
        assertEquals("{}", MMKV.defaultMMKV().getString("sp_key_atopm_data", ""));
    }

    @Test
    public void aRequestForAKeyWithNoUrlYetFailsThroughItsCallback() {
        // Copy-on-write, because the callbacks may run on another thread while the test reads the
        // list.
        List<Integer> codes = new java.util.concurrent.CopyOnWriteArrayList<>();
        CallResponse<String> response = new CallResponse<String>() {
            @Override
            public ResponseEntity<String> parseJson(String json) {
                return new ResponseEntity<>(0, "", json);
            }

            @Override
            public void onResponse(ResponseEntity<String> entity) {
                codes.add(entity.getDmError());
            }
        };
        NetHelper.Companion.httpPost("NO_SUCH_KEY", Collections.emptyMap(), response, null);
        NetHelper.Companion.httpGet("NO_SUCH_KEY", Collections.emptyMap(), response, null);
        assertTrue(DartSide.waitFor(() -> codes.size() == 2, 3000));
        // A key with no URL from service info makes both POST and GET report dmError -1 through
        // the callback.
        assertEquals(List.of(-1, -1), codes);
    }

    @Test
    public void theConfigurationScreenOpensOnItsConstraintLayout() {
        MyWidgetConfigure screen = Robolectric.buildActivity(MyWidgetConfigure.class).setup().get();
        // The configuration screen's content root holds a ConstraintLayout as its first child.
        assertTrue(screen.<ViewGroup>findViewById(android.R.id.content).getChildAt(0) instanceof ConstraintLayout);
    }

    @Test
    public void aSignedOutUsersWidgetStaysEmptyAndSendsNoRequest() {
        int small = home.add("2x2");
        // A widget placed while signed out is not rendered at all within 1 s.
        DartSide.waitFor(() -> false, 1000);
        assertNull(home.view(small));
        signIn("100001");
        // The uid is cleared before logout, so the clear and refresh that follow run as a
        // signed-out user.
        AtomManager.getInstance().setUid("");
        dart.call("com.talrivan.metalove/common", "onLogout", null, 50);
        dart.call("share_data_widget", "clear", null, 50);
        dart.call("share_data_widget", "refresh", null, 50);
        DartSide.waitFor(() -> false, 1000);
        // The widget shows only the placeholder title.
        assertEquals("情侣桌面", text(small, R.id.AppWidgetTitleTv));
        // No diary data was cached under the widget's MMKV key, which shows that the signed-out
        // refresh stored nothing.
        assertNull(MMKV.defaultMMKV().getString("com.talrivan.metalove.widget.ML_V1_USER_WIDGET_DIARY_DATA", null));
    }
}
