/*
 * Drives one InKeConnClient through login, logout and login again on a single connection to a
 * local LongConnServer. result turns each callback into a blocking return code, 0 for success. A
 * ConnStateObserver puts every reported login uid on a queue. The test checks that each login
 * reports the uid given to whichever start was called, whether on the client or on its
 * ConnManager. It also checks that logging in again keeps the observer count and adds no extra
 * login event. The finally block stops the client, the event loop, the executor and the server.
 */
package com.wellara.luban.comm.conn;

import static org.junit.Assert.assertEquals;

import com.wellara.luban.comm.conn.conn.Callback;
import com.wellara.luban.comm.conn.conn.ConnManager;
import com.wellara.luban.comm.conn.conn.Connection;
import com.wellara.luban.comm.conn.core.ConnStateObserver;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.uint.UInt64;
import com.wellara.luban.comm.facade.InKeConnClient;
import com.wellara.luban.comm.facade.config.ConnConfig;

import io.netty.channel.EventLoopGroup;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import com.talrivan.metalove.stubs.longconn.LongConnServer;

/** ConnManager's login cycle on one connection, against the long-connection stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConnManagerTest {

    @Test
    public void aLogoutAndALoginAgainOnTheSameLinkReportTheUidLoggedInAndKeepOneSetOfHelpers() throws Exception {
        LongConnServer server = LongConnServer.start(0);
        // Two threads, installed in the shared configuration before refresh and shut down in the
        // finally block.
        ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);
        InKeConnClient client = new InKeConnClient.Builder(RuntimeEnvironment.getApplication())
                .setAtomInfoProvider(JSONObject::new).build();
        ConfigurationManager.getConfig().executorService = executor;
        ConnConfig config = new ConnConfig();
        // A single host entry pointing at the local server's chosen port.
        config.host = Collections.singletonList(new ConnSocketAddress("127.0.0.1", server.port()));
        client.refresh(config);
        BlockingQueue<Long> logins = new LinkedBlockingQueue<>();
        Connection connection = client.getConnection();
        // eventLoop is private, so it is read by reflection to shut it down in finally; otherwise
        // its threads would outlive the test.
        Field field = Connection.class.getDeclaredField("eventLoop");
        field.setAccessible(true);
        EventLoopGroup eventLoop = (EventLoopGroup) field.get(connection);
        try {
            connection.registerConnStateObserver(new ConnStateObserver() {
                @Override
                public void onLoginSuccess(long uid) {
                    logins.add(uid);
                }
            });
            assertEquals(0, result(cb -> client.start(UInt64.of(42), cb)));
            // poll returns null after 10 s with no login, and unboxing that null throws, failing
            // the test.
            assertEquals(42L, (long) logins.poll(10, TimeUnit.SECONDS));
            // Observer count after the first login, compared after the later login to show no
            // helpers were added twice.
            int observers = connection.getConnStateObservers().size();
            ConnManager manager = client.getLauncher();

            // start with another uid than connect's: the listeners hear the uid that logged in.
            loggedOut(client);
            // Calls start on the ConnManager directly with uid 43, after the client's own login
            // used 42.
            assertEquals(0, result(cb -> manager.start(UInt64.of(43), cb)));
            assertEquals(43L, (long) logins.poll(10, TimeUnit.SECONDS));

            // connect again after a logout, the link still up: one login, one set of helpers.
            loggedOut(client);
            assertEquals(0, result(cb -> client.start(UInt64.of(44), cb)));
            assertEquals(44L, (long) logins.poll(10, TimeUnit.SECONDS));
            assertEquals(observers, connection.getConnStateObservers().size());
            // No further login event within 300 ms, so each start produced exactly one.
            assertEquals(null, logins.poll(300, TimeUnit.MILLISECONDS));
        } finally {
            client.shutdown();
            // Zero quiet period and timeout make the shutdown immediate, and syncUninterruptibly
            // waits until it finishes.
            eventLoop.shutdownGracefully(0, 0, TimeUnit.MILLISECONDS).syncUninterruptibly();
            executor.shutdownNow();
            server.close();
        }
    }

    private static void loggedOut(InKeConnClient client) throws Exception {
        assertEquals(0, result(client::stop));
        // Logout finishes asynchronously, so this polls up to 500 × 10 ms, about 5 s, for the uid
        // to clear.
        for (int i = 0; i < 500 && client.getUid() != null; i++) {
            Thread.sleep(10);
        }
        assertEquals(null, client.getUid());
    }

    /** The code the call's callback gets. */
    private static int result(java.util.function.Consumer<Callback> call) throws Exception {
        // Completed by whichever callback fires first.
        CompletableFuture<Integer> code = new CompletableFuture<>();
        call.accept(new Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                code.complete(0);
            }

            @Override
            public void onFail(int c, Throwable throwable, JSONObject response) {
                code.complete(c);
            }
        });
        // Throws TimeoutException after 10 s with no callback, failing the test.
        return code.get(10, TimeUnit.SECONDS);
    }
}
