package com.quavatro.ingkee.serviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.quavatro.ingkee.serviceinfo.refresh.RefreshStrategy;
import com.talrivan.metalove.DartSide;
import com.talrivan.metalove.stubs.backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The directory: per host, cached for offline use, refreshed only while the strategy allows. */
@RunWith(RobolectricTestRunner.class)
public class ServiceInfoManagerTest {
    private final ServiceInfoManager manager = ServiceInfoManager.getInstance();
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<BackendServer> servers = new ArrayList<>();

    @After
    public void stopServers() {
        servers.forEach(BackendServer::stop);
    }

    private BackendServer start() throws Exception {
        BackendServer server = BackendServer.start(0);
        servers.add(server);
        return server;
    }

    private void awaitUrl(String key, String url) {
        assertTrue(DartSide.waitFor(() -> url.equals(manager.getUrl(key)), 5000));
    }

    @Test
    public void eachHostsDirectoryIsKeptAndAnswersOffline() throws Exception {
        BackendServer first = start();
        BackendServer second = start();
        RefreshStrategy.ControllableRefreshStrategy strategy = new RefreshStrategy.ControllableRefreshStrategy();
        manager.init(context, first.baseUrl(), strategy);
        awaitUrl("ECHO", first.baseUrl() + "/echo");
        // An unknown key gives an empty string, not null.
        assertEquals("", manager.getUrl("NO_SUCH_KEY"));

        manager.init(context, second.baseUrl(), strategy);
        assertEquals(second.baseUrl(), manager.getBaseUrl());
        awaitUrl("ECHO", second.baseUrl() + "/echo");

        first.stop();
        // The first host is now down, so its URL must come from the directory cached for that
        // host, and it is there at once.
        manager.init(context, first.baseUrl(), strategy);
        assertEquals(first.baseUrl() + "/echo", manager.getUrl("ECHO"));
        // Waits 300 ms so a failed fetch has time to run, then checks that the cached entry is
        // still in place.
        DartSide.waitFor(() -> false, 300);
        assertEquals(first.baseUrl() + "/echo", manager.getUrl("ECHO"));
    }

    @Test
    public void directoryIsFetchedAgainOnlyWhileTheStrategyIsEnabled() throws Exception {
        BackendServer backend = start();
        RefreshStrategy.ControllableRefreshStrategy strategy = new RefreshStrategy.ControllableRefreshStrategy();
        manager.init(context, backend.baseUrl(), strategy);
        awaitUrl("ECHO", backend.baseUrl() + "/echo");
        // Added after the first fetch, so only a later refresh can pick it up.
        backend.add("LATER", "/later", call -> BackendServer.Reply.ok(Map.of()));

        // Advances the main looper by one refresh interval while the strategy is still disabled,
        // then gives any fetch 300 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ServiceInfoManager.REFRESH_INTERVAL_MS));
        DartSide.waitFor(() -> false, 300);
        assertEquals("", manager.getUrl("LATER"));

        // Once the strategy is enabled, the next interval fetches the directory again and finds
        // the new key.
        strategy.setEnable(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ServiceInfoManager.REFRESH_INTERVAL_MS));
        awaitUrl("LATER", backend.baseUrl() + "/later");
    }
}
