/*
 * Drives MainActivity's engine through the luban_launcher and luban_comm channels and checks the
 * effects on the backend's long-connection endpoints and tracker collector, on the long-connection
 * server and on the notification manager. The servers are started once for the whole class and
 * shared by every test. Tests run in name order so a_launcherInitRunsTheAfterAuthStart comes first
 * and sees the process before the after-auth start has run. Before each test a new activity is
 * built and service info is initialised against the backend until CONNECT_CONFIG_REFRESH resolves;
 * init() then runs the launcher's init and waits for IpManager to hold an address, and start()
 * logs a uid in and records its connection's event loop. After each test luban_comm stop is
 * called, the recorded event loops are shut down and the activity is destroyed.
 */
package com.talrivan.metalove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;

import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.ikdnsoptimize.adapter.DnsOptimizeAdapter;
import com.quavatro.ingkee.serviceinfo.ServiceInfoManager;
import com.quavatro.ingkee.serviceinfo.refresh.RefreshStrategy;
import com.talrivan.metalove.stubs.backend.BackendServer;
import com.talrivan.metalove.stubs.backend.LongConnEndpoints;
import com.talrivan.metalove.stubs.backend.TrackerCollector;
import com.wellara.luban.comm.api.LuBanComm;
import com.wellara.luban.comm.api.LuBanCommManager;
import com.wellara.luban.comm.conn.conn.Connection;
import com.wellara.luban.comm.facade.InKeConnClient;
import com.wellara.luban.comm.facade.config.IpManager;
import com.wellara.luban.launcher.libs.ikserviceinfo.IKServiceInfoSetupHelper;

import io.netty.channel.EventLoopGroup;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.talrivan.metalove.stubs.longconn.LongConnServer;

/**
 * The channels luban_launcher and luban_comm of MainActivity's engine, on the backend and long-connection stand-ins.
 * The long-connection SDK starts once a process (LuBanComm.init runs once): the first test (by name) starts it.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LubanChannelsTest {
    /**
     * Two channels of one group: importance 4 must become IMPORTANCE_HIGH and 6 the default level,
     * as the first test checks.
     */
    private static final List<Map<String, Object>> CHANNELS = List.of(
            Map.of("groupId", "g", "groupName", "Messages", "channelId", "chat", "channelName", "Chat", "importance", 4),
            Map.of("groupId", "g", "groupName", "Messages", "channelId", "news", "channelName", "News", "importance", 6));
    /**
     * Static so that the one SDK start in the process and every test talk to the same servers.
     */
    private static BackendServer backend;
    private static LongConnEndpoints endpoints;
    private static LongConnServer server;
    private ActivityController<MainActivity> activity;
    private DartSide dart;
    /**
     * Filled by start(): each login's Netty event loop group, shut down in stopApp so its threads
     * do not run on into the next test.
     */
    private final List<EventLoopGroup> eventLoops = new ArrayList<>();

    @BeforeClass
    public static void startServers() throws Exception {
        // Port 0 lets each server take a free port.
        backend = BackendServer.start(0);
        endpoints = backend.longConnection();
        server = LongConnServer.start(0);
        endpoints.serve("127.0.0.1", server.port(), server.backupUri());
    }

    @AfterClass
    public static void stopServers() {
        server.close();
        backend.stop();
    }

    @Before
    public void startApp() {
        // What the device-id SDK (not in the app) hands the atom.
        AtomManager.getInstance().setSmid("smid-1");
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        dart = new DartSide(activity.get().getFlutterEngine());
        // The answer is not checked; the poll below is what ensures the directory has loaded
        // before a test goes on.
        dart.call("nvwa_serviceinfo", "init", Map.of("baseUrl", backend.baseUrl()));
        assertTrue(DartSide.waitFor(() -> !ServiceInfoManager.getInstance().getUrl("CONNECT_CONFIG_REFRESH").isEmpty(), 5000));
    }

    /** Dart's init after the sign-in; the SDK (set up by the first in the process) knows the server's address. */
    private void init() {
        // The launcher's init answers true only when given channels; missing or empty channels
        // answer false, as the bad-argument test shows.
        assertEquals(true, dart.call("luban_launcher", "init", Map.of("channels", CHANNELS)).value);
        // The address comes from the config request the init makes to the backend, so no login is
        // attempted before it is known.
        assertTrue(DartSide.waitFor(() -> IpManager.address() != null && !IpManager.address().isEmpty(), 5000));
    }

    @After
    public void stopApp() {
        // Called whether or not the test logged in; its answer is ignored.
        dart.call("luban_comm", "stop", null);
        for (EventLoopGroup eventLoop : eventLoops) {
            // No quiet period and no timeout, and syncUninterruptibly blocks until the group has
            // terminated.
            eventLoop.shutdownGracefully(0, 0, TimeUnit.MILLISECONDS).syncUninterruptibly();
        }
        activity.destroy();
    }

    /**
     * Reads a private field declared on type, which may be a superclass of the owner; a null owner
     * reads a static field.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * luban_comm answers most methods with a JSON string; the 10 s wait allows for the round trip
     * to the server.
     */
    private JSONObject call(String method, Object args) throws Exception {
        return new JSONObject((String) dart.call("luban_comm", method, args, 10000).value);
    }

    /** Logs uid 42 in; the test stops the connection's event loop when it ends. */
    private JSONObject start() throws Exception {
        return start("42");
    }

    /**
     * init, then start, then waiting for the server to see the login, and only then reading the
     * connection's fields through LuBanComm, mConnPushManager, mConnClient and the Connection's
     * eventLoop.
     */
    private JSONObject start(String uid) throws Exception {
        init();
        JSONObject reply = call("start", Map.of("uid", uid));
        server.await("login " + uid);
        Object manager = field(LuBanComm.getInstance(), LuBanComm.class, "mConnPushManager");
        InKeConnClient client = (InKeConnClient) field(manager, LuBanCommManager.class, "mConnClient");
        eventLoops.add((EventLoopGroup) field(client.getConnection(), Connection.class, "eventLoop"));
        return reply;
    }

    @Test
    public void a_launcherInitRunsTheAfterAuthStart() throws Exception {
        // A static field, hence the null owner.
        RefreshStrategy serviceInfoRefresh = (RefreshStrategy) field(null, IKServiceInfoSetupHelper.class,
                "mControllableRefreshStrategy");
        // Both are off only while the after-auth start has not run in this process, which the name
        // order makes true for this test alone.
        assertFalse(DnsOptimizeAdapter.isEnable() || serviceInfoRefresh.shouldRefresh());
        init();
        assertTrue(DnsOptimizeAdapter.isEnable() && serviceInfoRefresh.shouldRefresh());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Messages", manager.getNotificationChannelGroup("g").getName());
        // importance 4 from CHANNELS equals IMPORTANCE_HIGH.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("chat").getImportance());
        // importance 6 is "unspecified": the channel gets the default level.
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, manager.getNotificationChannel("news").getImportance());
        assertEquals("g", manager.getNotificationChannel("news").getGroup());
        // The launcher's init has asked the backend for the connection config at least once.
        assertTrue(endpoints.configRequests() > 0);
        // Before any login the push binding with the smid is made under "0".
        assertTrue(DartSide.waitFor(() -> endpoints.bindings("0").contains("6:smid-1"), 5000));
    }

    @Test
    public void startLogsInAndStopLogsOut() throws Exception {
        assertEquals(false, dart.call("luban_comm", "isAvailable", null).value);
        JSONObject reply = start();
        assertEquals(0, reply.getInt("errcode"));
        // The server answers the login of uid 42 with gid "g42".
        assertEquals("g42", reply.getJSONObject("responseMap").getString("gid"));
        assertEquals(true, dart.call("luban_comm", "isAvailable", null).value);
        // Through call(), so the stop's JSON answer is read; the stop in stopApp then finds
        // nothing logged in.
        assertEquals(0, call("stop", null).getInt("errcode"));
        assertEquals(false, dart.call("luban_comm", "isAvailable", null).value);
    }

    @Test
    public void sendMessageGetsItsReply() throws Exception {
        start();
        // The reply echoes the message's liveid back in responseMap.
        JSONObject reply = call("sendMessage", Map.of("messageMap", Map.of("liveid", "room", "text", "hello")));
        assertEquals(0, reply.getInt("errcode"));
        assertEquals("room", reply.getJSONObject("responseMap").getString("liveid"));
        server.await("message 42 room");
    }

    @Test
    public void subscribersGetTheTopicsMessagesAndItsHistory() throws Exception {
        // Listening before the login so that no message of the test is missed.
        List<Object> messages = dart.listen("inke_connection_receive_message_channel");
        // Published before anyone subscribes, so it can arrive only through syncHistory.
        server.publish("lobby", 7, new JSONObject().put("text", "earlier"));
        start();
        assertEquals(0, call("subscribe", Map.of("subscribeId", "lobby")).getInt("errcode"));
        server.publish("lobby", 7, new JSONObject().put("text", "hi"));
        // Only the message published after the subscription arrives here; "earlier" is checked
        // after the sync.
        assertTrue(DartSide.waitFor(() -> messages.toString().contains("\"text\":\"hi\""), 5000));
        assertEquals(0, call("syncHistory", Map.of("subscribeId", "lobby")).getInt("errcode"));
        server.await("sync 42 lobby");
        assertTrue(DartSide.waitFor(() -> messages.toString().contains("\"text\":\"earlier\""), 5000));
        // The first unsubscribe succeeds; the same call again is answered with errcode 3001.
        assertEquals(0, call("unsubscribe", Map.of("subscribeId", "lobby")).getInt("errcode"));
        server.await("subscribe 42 lobby 512");
        assertEquals(3001, call("unsubscribe", Map.of("subscribeId", "lobby")).getInt("errcode"));
    }

    @Test
    public void pushesReachTheirChannelsAndNotificationsWaitForDart() throws Exception {
        // Pass-through pushes go to their event channel whether or not anyone listens to
        // notifications.
        List<Object> passThrough = dart.listen("inke_push_channel_passthrough");
        start();
        server.push(42, new JSONArray().put(new JSONObject().put("passthrough", 1).put("text", "data")), false);
        server.push(42, new JSONArray().put(new JSONObject().put("title", "Hi").put("content", "c")), true);
        assertTrue(DartSide.waitFor(() -> passThrough.toString().contains("data"), 5000));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification push is shown by the app itself while no Dart listener exists.
        assertTrue(DartSide.waitFor(() -> shadowOf(manager).size() == 1, 5000));
        List<Object> notifications = dart.listen("inke_push_channel_notification");
        // Checked without waiting: the held notification is handed over as soon as Dart starts
        // listening.
        assertEquals(1, notifications.size());
        assertTrue(notifications.get(0).toString().contains("\"title\":\"Hi\""));
        // With a listener now in place, a further push goes straight to it, making two.
        server.push(42, new JSONArray().put(new JSONObject().put("title", "Again")), false);
        assertTrue(DartSide.waitFor(() -> notifications.size() == 2, 5000));
    }

    @Test
    public void pushIsBoundAtLoginAndUnboundAtStopWithUnbindpush() throws Exception {
        start();
        // After the login the binding moves to the uid.
        assertTrue(DartSide.waitFor(() -> endpoints.bindings("42").contains("6:smid-1"), 5000));
        assertEquals(0, call("stop", Map.of("unbindpush", false)).getInt("errcode"));
        // unbindpush false leaves the binding in place after the stop.
        assertEquals(Collections.singleton("6:smid-1"), endpoints.bindings("42"));
        start();
        assertEquals(0, call("stop", Map.of("unbindpush", true)).getInt("errcode"));
        // unbindpush true removes every binding of the uid.
        assertTrue(DartSide.waitFor(() -> endpoints.bindings("42").isEmpty(), 5000));
        // A uid past 32 bits is unbound as itself.
        start("4294967338");
        // 4294967338 is 2^32 + 42, so the binding must be under its full decimal string, apart
        // from that of "42".
        assertTrue(DartSide.waitFor(() -> endpoints.bindings("4294967338").contains("6:smid-1"), 5000));
        assertEquals(0, call("stop", Map.of("unbindpush", true)).getInt("errcode"));
        assertTrue(DartSide.waitFor(() -> endpoints.bindings("4294967338").isEmpty(), 5000));
    }

    @Test
    public void connectionQualityEventsReachTheTrackerCollector() throws Exception {
        start();
        // The connection's quality events must reach the backend's tracker collector; this wait is
        // the longest of the class.
        assertTrue(DartSide.waitFor(() -> tracked("link_ca_login") != null, 15000));
        Map<?, ?> login = tracked("link_ca_login");
        // The login event carries stat "0" and the server's host and port, the port as a string.
        assertEquals("0", login.get("stat"));
        assertEquals("127.0.0.1", login.get("host"));
        assertEquals(String.valueOf(server.port()), login.get("port"));
        assertTrue(login.containsKey("net_status"));
        assertTrue(tracked("link_ca_connect") != null && tracked("link_ca_handshake") != null);
    }

    /** The data of the last event of the key that reached the tracker collector, null if none. */
    private static Map<?, ?> tracked(String key) {
        // Keeps overwriting, so the last matching event across all uploads wins; null when none
        // matched.
        Map<?, ?> data = null;
        for (TrackerCollector.Upload upload : backend.collector().uploads()) {
            for (Map<String, Object> event : upload.events) {
                if (key.equals(event.get("key"))) {
                    data = (Map<?, ?>) event.get("data");
                }
            }
        }
        return data;
    }

    @Test
    public void maintenanceCalls() throws Exception {
        start();
        assertEquals("", dart.call("luban_comm", "refreshAtomInfo", null).value);
        // await returns the text the server logged for the login, which must carry the smid set
        // before the test.
        assertTrue(server.await("login 42").contains("\"smid\":\"smid-1\""));
        assertEquals("", dart.call("luban_comm", "configNotificationChannels", Map.of("channels", List.of(Map.of(
                "groupId", "g2", "groupName", "Other", "channelId", "alerts", "channelName", "Alerts")))).value);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // A channel given without importance gets the default level.
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, manager.getNotificationChannel("alerts").getImportance());
        assertEquals("g2", manager.getNotificationChannel("alerts").getGroup());
        // clearCache answers true, and the later config call answers "".
        assertEquals(true, dart.call("luban_comm", "clearCache", null).value);
        assertEquals("", dart.call("luban_comm", "config", null).value);
        // The server's addresses go with the cache; the next config brings them back.
        assertNull(IpManager.address());
        String url = ServiceInfoManager.getInstance().getUrl("CONNECT_CONFIG_REFRESH");
        // Refreshing with the config URL starts a new config request on the main looper's clock.
        assertEquals(true, dart.call("luban_comm", "refreshConfigUrl", Map.of("configUrl", url)).value);
        // Advancing the clock a second lets the delayed request go out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(DartSide.waitFor(() -> IpManager.address() != null, 5000));
    }

    @Test
    public void configIsAskedForAgainASecondAfterARefreshAndThenEvery30Seconds() {
        init();
        String url = ServiceInfoManager.getInstance().getUrl("CONNECT_CONFIG_REFRESH");
        // Counts are relative to the requests already made by init().
        int before = endpoints.configRequests();
        assertEquals(true, dart.call("luban_comm", "refreshConfigUrl", Map.of("configUrl", url)).value);
        for (int round = 1; round <= 2; round++) {
            int expected = before + round;
            // The next request waits for the clock: nothing within the wait, one right after it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(round == 1 ? 999 : 29999));
            // Round 1 advances 999 ms, round 2 29999 ms; neither may bring the expected count
            // (before + 1, then before + 2).
            assertFalse(DartSide.waitFor(() -> endpoints.configRequests() == expected, 300));
            // The final millisecond makes 1000 ms after the refresh for round 1 and 30000 ms after
            // the first answer for round 2, when the request must go out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            assertTrue(DartSide.waitFor(() -> endpoints.configRequests() == expected, 5000));
            // Its answer schedules the next request in 30 s.
            assertTrue(DartSide.waitFor(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis()
                    == SystemClock.uptimeMillis() + 30000, 5000));
        }
    }

    @Test
    public void badArgumentsAreAnsweredWithTheirErrors() throws Exception {
        // Missing or empty channels answer false rather than an error.
        assertEquals(false, dart.call("luban_launcher", "init", null).value);
        assertEquals(false, dart.call("luban_launcher", "init", Map.of("channels", List.of())).value);
        assertEquals("Android " + Build.VERSION.RELEASE, dart.call("luban_launcher", "getPlatformVersion", null).value);
        // A null argument map is answered with an error message inside the JSON, not with a
        // channel error.
        assertEquals("参数不能为空", call("start", null).getString("message"));
        JSONObject noUid = call("start", Map.of("id", "42"));
        assertEquals(-1, noUid.getInt("errcode"));
        // Arguments without a uid key give errcode -1 and their own message.
        assertEquals("uid 不合法", noUid.getString("message"));
        assertEquals("subscribeId 不合法", call("subscribe", Map.of("subscribeId", "")).getString("message"));
        assertEquals("subscribeId 不合法", call("unsubscribe", Map.of()).getString("message"));
        assertEquals(-1, call("syncHistory", null).getInt("errcode"));
        // sendMessage answers a null map through the channel's error, code "-1" plus a message;
        // subList skips the details.
        assertEquals(List.of("-1", "参数为空"), dart.call("luban_comm", "sendMessage", null).error.subList(0, 2));
        // An empty or missing configUrl answers false.
        assertEquals(false, dart.call("luban_comm", "refreshConfigUrl", Map.of("configUrl", "")).value);
        assertEquals(false, dart.call("luban_comm", "refreshConfigUrl", null).value);
        // Any method the plugin does not know is answered as not implemented.
        assertEquals("notImplemented", dart.call("luban_comm", "other", null).kind);
    }
}
