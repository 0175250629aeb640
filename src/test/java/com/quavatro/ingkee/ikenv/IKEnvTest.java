package com.quavatro.ingkee.ikenv;

import static org.junit.Assert.assertEquals;

import com.quavatro.ingkee.ikenv.environment.IKEnvironment;
import com.quavatro.ingkee.ikenv.observer.IKEnvChangedObserver;
import com.talrivan.metalove.stubs.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The environments of the shipped setting, as the app's start reads them, and a switch between them. */
@RunWith(RobolectricTestRunner.class)
public class IKEnvTest {

    @Test
    public void switchTellsTheObserversMovesTheHostAndIsKept() {
        assertEquals(Set.of("online", "test"), IKEnv.getSupportEnvList());
        assertEquals(new IKEnvironment("online"), IKEnv.getCurrentEnv());
        assertEquals("http://127.0.0.1:" + BackendServer.DEFAULT_PORT, IKEnv.getCurrentServiceInfoHost());

        List<IKEnvironment> told = new ArrayList<>();
        IKEnvChangedObserver observer = told::add;
        IKEnv.registerEnvChangedObserver(observer);
        try {
            IKEnv.switchEnv(new IKEnvironment("nowhere"));
            IKEnv.switchEnv(new IKEnvironment("online"));
            // Neither call notified anyone: "nowhere" is not a supported environment and "online"
            // was already current.
            assertEquals(List.of(), told);
            IKEnv.switchEnv(new IKEnvironment("test"));
            assertEquals(List.of(new IKEnvironment("test")), told);
        } finally {
            // Unregistering in finally keeps the test's observer off the static list even when an
            // assertion fails.
            IKEnv.unregisterEnvChangedObserver(observer);
        }
        assertEquals(Map.of("serviceinfo_host", "http://127.0.0.1:18081"), IKEnv.getCurrentEnvConfig());
        assertEquals("http://127.0.0.1:18081", IKEnv.getCurrentServiceInfoHost());

        // init reads the stored choice again, which is how the test shows the switch outlives the
        // in-memory state.
        IKEnv.init(RuntimeEnvironment.getApplication());
        assertEquals(new IKEnvironment("test"), IKEnv.getCurrentEnv());
        assertEquals(new IKEnvironment("online"), IKEnv.geDefaultEnv());
    }
}
