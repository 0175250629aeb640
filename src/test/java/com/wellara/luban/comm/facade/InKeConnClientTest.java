/*
 * Runs InKeConnClient against a LongConnServer on a free loopback port, driving it with server
 * actions and waiting on the server's named event lines to step through refusals, heartbeat,
 * logout, identity checks, acked pushes, HTTP backup while the link is suspended, resubscription,
 * delivery once per msg id and rescode-driven handshakes. setUp routes a MessageCenter and a
 * PushConnStateObserver into the messages and pushes queues, signs requests with an MD5 of key,
 * runCode and time, points the client at the server through refresh, and reads the connection's
 * private eventLoop by reflection. Most tests start with login; tearDown stops the client, the
 * loop, the executor and the server in that order.
 */
package com.wellara.luban.comm.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wellara.luban.comm.api.ConnCallback;
import com.wellara.luban.comm.conn.ConfigurationManager;
import com.wellara.luban.comm.conn.conn.Callback;
import com.wellara.luban.comm.conn.conn.Connection;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.constant.Cmd;
import com.wellara.luban.comm.conn.core.msgcenter.MessageCenter;
import com.wellara.luban.comm.conn.core.uint.UInt64;
import com.wellara.luban.comm.conn.core.util.ConnUtils;
import com.wellara.luban.comm.conn.extend.send.Msg;
import com.wellara.luban.comm.conn.push.PushConnStateObserver;
import com.wellara.luban.comm.facade.config.ConnConfig;

import io.netty.channel.EventLoopGroup;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import com.talrivan.metalove.stubs.longconn.LongConnServer;

/**
 * The long connection's rules through InKeConnClient, against the stand-in server on loopback: what the luban_comm
 * channel tests don't reach (refusals, heartbeat, identity check, push ack, backup and reconnect, rescodes).
 */
@RunWith(RobolectricTestRunner.class)
public class InKeConnClientTest {

    /**
     * 42 is the uid every awaited server line names, as in "heartbeat 42".
     */
    private static final UInt64 UID = UInt64.of(42);

    /**
     * Installed as the config's executorService in setUp and shut down in tearDown.
     */
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);
    private final BlockingQueue<JSONObject> messages = new LinkedBlockingQueue<>();
    private final BlockingQueue<Object> pushes = new LinkedBlockingQueue<>();
    private final PushConnStateObserver push = new PushConnStateObserver();
    /**
     * Returned by the atom info provider; it carries "cv" set to "1".
     */
    private final JSONObject atom = new JSONObject();
    private LongConnServer server;
    private InKeConnClient client;
    private EventLoopGroup eventLoop;

    @Before
    public void setUp() throws Exception {
        // Port 0 takes any free port; server.port() then feeds the client's host list.
        server = LongConnServer.start(0);
        MessageCenter center = new MessageCenter();
        center.addMsgObserver(messages::add);
        push.registerMsgObserver((observable, data) -> pushes.add(data));
        atom.put("cv", "1");
        // The sign is the MD5 of key, runCode and time joined in that order, which the identity
        // test expects the server to accept.
        client = new InKeConnClient.Builder(RuntimeEnvironment.getApplication())
                .setAtomInfoProvider(() -> atom)
                .setSignValidateRequest(request -> ConnUtils.md5(request.key + request.runCode + request.time))
                .registerConnStateObserver(push)
                .registerConnStateObserver(center)
                .build();
        // The push observer is registered before build but gets the client only after, once the
        // client exists.
        push.attachConnClient(client);
        ConfigurationManager.getConfig().executorService = executor;
        ConnConfig config = new ConnConfig();
        // A single loopback address for the long link and the server's backup URI, which the
        // client uses while the link is down.
        config.host = Collections.singletonList(new ConnSocketAddress("127.0.0.1", server.port()));
        config.single_backup_uri = new String[]{server.backupUri()};
        client.refresh(config);
        Field field = Connection.class.getDeclaredField("eventLoop");
        field.setAccessible(true);
        eventLoop = (EventLoopGroup) field.get(client.getConnection());
    }

    @After
    public void tearDown() {
        if (client != null) {
            client.shutdown();
        }
        // Waits for the loop to finish terminating so its threads do not run into the next test.
        eventLoop.shutdownGracefully(0, 0, TimeUnit.MILLISECONDS).syncUninterruptibly();
        executor.shutdownNow();
        server.close();
    }

    @Test
    public void aSecondStartIsRefusedBeatsFollowAndASendAfterStopFails() throws Exception {
        login();
        Result again = new Result();
        client.start(UID, again);
        // A start while already logged in is refused with 2001.
        assertEquals(2001, again.code());
        // Heartbeats reach the server with nothing sent by the test.
        server.await("heartbeat 42");

        client.stop(new Result());
        server.await("logout 42");
        // The uid is cleared after the logout, not when stop returns, so the test polls for it
        // before sending.
        waitUntil(() -> client.getUid() == null);
        Result send = new Result();
        client.send(Msg.newMsg(Cmd.COMMON, new JSONObject()).setCallback(send).build());
        // A send after stop fails with 1004.
        assertEquals(1004, send.code());
    }

    @Test
    public void identityCheckIsAnsweredWithTheSign() throws Exception {
        login();
        server.checkIdentity(42);
        // The await returns the server's whole line, which must end in "ok" for the sign to have
        // matched.
        assertEquals("identity 42 ok", server.await("identity 42"));
    }

    @Test
    public void pushNeedingAnAckIsPublishedOnceAcked() throws Exception {
        login();
        // The last argument asks for an ack; the task id of the first pushed item is what the ack
        // and the published push must carry.
        String task = server.push(42, new JSONArray().put(new JSONObject().put("title", "hi")), true).get(0);
        server.await("ack 42 " + task);
        JSONObject pushed = (JSONObject) pushes.poll(10, TimeUnit.SECONDS);
        assertEquals("hi", pushed.getString("title"));
        assertEquals(task, pushed.getString("taskid"));
    }

    @Test
    public void droppedLinkFallsBackToHttpThenReconnectsAndResubscribes() throws Exception {
        login();
        Result subscribe = new Result();
        onLoop(() -> client.subscribe("room", subscribe));
        // Subscribed with result 0 before the link is suspended.
        assertEquals(0, subscribe.code());

        // While the link is suspended, a published message must come over the HTTP backup, seen by
        // the server as "backup room 1".
        server.suspend();
        server.publish("room", 7, new JSONObject().put("text", "while down"));
        server.await("backup room 1");
        assertEquals("while down", next("text").getString("text"));

        server.resume();
        // After resume the client reconnects and subscribes to the room again without being asked.
        server.await("subscribe 42 room 768");
        server.publish("room", 7, new JSONObject().put("text", "back"));
        assertEquals("back", next("text").getString("text"));
    }

    @Test
    public void everyBusBufObjectReachesObserversOnceByMsgId() throws Exception {
        login();
        onLoop(() -> client.subscribe("room", new Result()));
        server.await("subscribe 42 room 256");
        server.publish("room", 7, new JSONObject().put("text", "one"));
        assertEquals("one", next("text").getString("text"));
        // A history sync followed by a two-item push: each item arrives once and in order, and the
        // final empty poll shows no message, such as "one", comes a second time.
        client.syncHistoryMsg("room", new Result());
        server.await("sync 42 room");
        server.push(42, new JSONArray().put(new JSONObject().put("text", "a")).put(new JSONObject().put("text", "b")), false);
        assertEquals("a", next("text").getString("text"));
        assertEquals("b", next("text").getString("text"));
        assertNull(messages.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void rescodesMakeTheClientHandshakeAgain() throws Exception {
        login();
        // Each rescode makes the next send lead to a fresh handshake and login: an expired RC4 key
        // and a re-handshake both handshake with key=1, the second logging in with
        // "is_reload":true, and a rotated RSA key leads to key=2.
        server.expire(LongConnServer.RC4_KEY_EXPIRED);
        client.send(message("room", "x").build());
        loggedInAgain("handshake 42 key=1");

        server.expire(LongConnServer.RE_HANDSHAKE);
        client.send(message("room", "x").build());
        assertTrue(loggedInAgain("handshake 42 key=1").contains("\"is_reload\":true"));

        server.rotateRsaKey();
        client.send(message("room", "x").build());
        loggedInAgain("handshake 42 key=2");
    }

    @Test
    public void withoutAConnectionSubscribeAndUnsubscribeAreRefusedAsNotLoggedIn() throws Exception {
        // With the launcher shut down, subscribe and unSubscribe both return false and report
        // 1004; refreshAtomInfo must then return without throwing.
        client.getLauncher().shutdown();
        Result subscribe = new Result();
        assertFalse(client.subscribe("room", subscribe));
        assertEquals(1004, subscribe.code());
        Result unSubscribe = new Result();
        assertFalse(client.unSubscribe("room", unSubscribe));
        assertEquals(1004, unSubscribe.code());
        client.refreshAtomInfo();
    }

    /**
     * Waits for the given handshake and then a login from uid 42, returning the login line so
     * callers can inspect its body.
     */
    private String loggedInAgain(String handshake) throws Exception {
        server.await(handshake);
        String login = server.await("login 42");
        // The login callback comes just before the status turns LOGIN_SUCCESS (6).
        waitUntil(() -> client.getConnection().getConnectStatus() == 6);
        return login;
    }

    private void login() throws Exception {
        Result login = new Result();
        client.start(UID, login);
        // The start callback reports 0 before the handshake and login are awaited.
        assertEquals(0, login.code());
        loggedInAgain("handshake 42");
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 checks 10 ms apart, about five seconds, then one last check that fails the
        // test if the condition still does not hold.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Calls on the connection's event loop. Subscriber and SendEx arm their reply watch after the
     * write (in its listener, or once send returns); a write from another thread lets a loopback
     * reply come first.
     */
    private <T> T onLoop(Callable<T> call) throws Exception {
        // Bounded at ten seconds so a stuck loop fails the test instead of hanging it.
        return eventLoop.submit(call).get(10, TimeUnit.SECONDS);
    }

    private static Msg.MsgBuilder message(String topic, String text) throws Exception {
        // A COMMON message whose body names the topic under "liveid" and carries the text.
        return Msg.newMsg(Cmd.COMMON, new JSONObject().put("liveid", topic).put("text", text));
    }

    /** The next message observed that carries the key. */
    private JSONObject next(String key) throws InterruptedException {
        // Discards messages without the key; returns null once ten seconds pass with nothing, so
        // the caller's getString fails.
        while (true) {
            JSONObject message = messages.poll(10, TimeUnit.SECONDS);
            if (message == null || message.has(key)) {
                return message;
            }
        }
    }

    /** A result of Callback or ConnCallback. */
    private static class Result implements Callback, ConnCallback {
        /**
         * A CompletableFuture completes only once, so the first callback wins and later ones are
         * ignored.
         */
        final CompletableFuture<Integer> code = new CompletableFuture<>();
        volatile JSONObject json;

        @Override
        public void onSuccess(JSONObject response) {
            onResponse(0, null, response);
        }

        @Override
        public void onFail(int code, Throwable throwable, JSONObject response) {
            // The throwable is dropped; only the code and response are kept.
            onResponse(code, null, response);
        }

        /**
         * Callback and ConnCallback results both end here.
         */
        @Override
        public void onResponse(int code, String message, JSONObject response) {
            json = response;
            this.code.complete(code);
        }

        /**
         * Throws TimeoutException when no result arrives within ten seconds.
         */
        int code() throws Exception {
            return code.get(10, TimeUnit.SECONDS);
        }
    }
}
