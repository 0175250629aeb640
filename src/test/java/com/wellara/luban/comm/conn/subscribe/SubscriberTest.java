/*
 * Checks that Subscriber calls sharing one ConnManager from an InKeConnClient each report exactly
 * one result, to their own callback, across a timeout, failed writes and a link drop and return.
 * setUp builds a fresh client whose factory stores the Link it creates in the link field and
 * shortens the config's subscribe timeout to 300 ms; tearDown shuts the client down. The test
 * steps the link through its states and fails or leaves pending the send callbacks in the order
 * they arrive, so each step relies on the sends queued by the one before.
 */
package com.wellara.luban.comm.conn.subscribe;

import static org.junit.Assert.assertEquals;

import com.wellara.luban.comm.conn.ConfigurationManager;
import com.wellara.luban.comm.conn.conn.Callback;
import com.wellara.luban.comm.conn.conn.ConnManager;
import com.wellara.luban.comm.conn.conn.Connection;
import com.wellara.luban.comm.conn.core.InkeProtocol;
import com.wellara.luban.comm.conn.core.constant.Cmd;
import com.wellara.luban.comm.conn.core.constant.ResCode;
import com.wellara.luban.comm.facade.InKeConnClient;

import io.netty.util.concurrent.Future;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Subscribers sharing one connection, on a link played by the test: it takes each frame's send callback and lets the
 * test drop, raise and answer the link.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriberTest {

    /**
     * Send callbacks in the order Link.send receives them; take() blocks until the next send, so
     * the test waits for the sender instead of sleeping.
     */
    private final BlockingQueue<Callback> sends = new LinkedBlockingQueue<>();
    private Link link;
    private InKeConnClient client;
    private ConnManager launcher;

    @Before
    public void setUp() {
        client = new InKeConnClient.Builder(RuntimeEnvironment.getApplication())
                .setConnFactory(observers -> link = new Link())
                .build();
        // A 300 ms subscribe timeout keeps the wait for a's 1001 short.
        ConfigurationManager.getConfig().subscribeTimeoutInMills = 300;
        launcher = client.getLauncher();
    }

    @After
    public void tearDown() {
        client.shutdown();
    }

    @Test
    public void eachCallerHearsOnlyItsOwnResultAndOnce() throws Exception {
        // b waits for the link; a is sent and never answered, so it times out.
        Calls b = new Calls();
        new Subscriber(launcher, "b").subscribe(b);
        link.active = true;
        Calls a = new Calls();
        new Subscriber(launcher, "a").subscribe(a);
        // Waits until a's frame reaches the link; its callback is never completed, so a can only
        // end by the timeout.
        sends.take();
        assertEquals(1001, a.next());
        // b, asked while the link was inactive, has no result yet, not even after a's timeout.
        assertEquals(Arrays.asList(), b.codes);

        // c's subscribe and d's unsubscribe fail to send; then the link comes back and is answered.
        Calls c = new Calls();
        new Subscriber(launcher, "c").subscribe(c);
        // Fails c's write with code -1; the next take is d's unsubscribe, so b has queued no send
        // of its own by now.
        sends.take().onFail(-1, new IOException("write"), null);
        Calls d = new Calls();
        new Subscriber(launcher, "d").unSubscribe(d);
        sends.take().onFail(-1, new IOException("write"), null);
        // Drop and then raise the link, as a reconnect would, before answering with a SUBSCRIBE
        // success.
        link.drop();
        link.raise();
        InkeProtocol reply = new InkeProtocol();
        reply.cmd = Cmd.SUBSCRIBE;
        reply.rescode = ResCode.SUCCESS;
        reply.text = "{}";
        link.onChannelRead(reply);
        // b's wait is answered by the reply after the reconnect, reported as 0 through onSuccess.
        assertEquals(0, b.next());
        // The reconnect and reply neither repeat nor add to the earlier results: a keeps one 1001,
        // c and d one -1 each.
        assertEquals(Arrays.asList(1001), a.codes);
        assertEquals(Arrays.asList(-1), c.codes);
        assertEquals(Arrays.asList(-1), d.codes);
    }

    /** A link the test plays: active or not at its word, keeping each send's callback, never connecting. */
    private class Link extends Connection {
        /**
         * Volatile so a change made on the test thread is seen by any thread that calls
         * isChannelActive.
         */
        volatile boolean active;

        @Override
        public boolean isChannelActive() {
            return active;
        }

        @Override
        public Future<Void> send(InkeProtocol data, Callback callback) {
            // Keeps the callback for the test to fail or leave pending; nothing is written
            // anywhere.
            sends.add(callback);
            return null;
        }

        @Override
        public void createConnect(String reason) {
        }

        void drop() {
            // The flag changes before the state callback so code reacting to it sees the new
            // isChannelActive value.
            active = false;
            onChannelInActive();
        }

        void raise() {
            active = true;
            onChannelActive(null);
        }
    }

    private static class Calls implements Callback {
        final List<Integer> codes = new CopyOnWriteArrayList<>();
        final BlockingQueue<Integer> queue = new LinkedBlockingQueue<>();

        @Override
        public void onSuccess(JSONObject response) {
            // Success is recorded as code 0, so every outcome lands in the same list and queue.
            onFail(0, null, response);
        }

        @Override
        public void onFail(int code, Throwable throwable, JSONObject response) {
            codes.add(code);
            queue.add(code);
        }

        int next() throws InterruptedException {
            // Waits up to ten seconds; a missing result gives Integer.MIN_VALUE so assertEquals
            // fails instead of unboxing null.
            Integer code = queue.poll(10, TimeUnit.SECONDS);
            return code == null ? Integer.MIN_VALUE : code;
        }
    }
}
