/*
 * Runs under Robolectric, where the app's start has already run its components through
 * IKFramework: one test checks what that start left behind, the other starts three recording
 * components and reads the order of their callbacks. Both tests share the IKFramework singleton.
 */
package com.obronix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;

import com.obronix.common.baselibcomponent.util.NvwaGlobalContext;
import com.obronix.common.pickle.PickleComponent;
import com.obronix.common.pickle.PickleContext;
import com.obronix.common.pickle.api.PickleService;
import com.wellara.core.component.Component;
import com.wellara.core.framework.IKFramework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The components that the app's start runs through IKFramework. */
@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {

    @Test
    public void theAppStartPreparesContextsAndPickleService() {
        Application app = RuntimeEnvironment.getApplication();
        // All three context holders must point at the one Robolectric application object.
        assertSame(app, NvwaGlobalContext.getAppContext());
        assertSame(app, PickleContext.getAppContext());
        assertSame(app, IKFramework.getInstance().getAppContext());

        PickleService pickle = IKFramework.getInstance().getService(PickleService.class);
        assertNotNull(pickle);
        // Running PickleComponent's beforeAppCreate a second time must leave the PickleService
        // registered earlier in place.
        new PickleComponent().beforeAppCreate(app);
        assertSame(pickle, IKFramework.getInstance().getService(PickleService.class));
    }

    @Test
    public void componentsRunInAscendingPriorityWhateverTheOrderGiven() {
        List<String> calls = new ArrayList<>();
        // The priorities are given as 2100, 1800, 1900; the expected list has every
        // attachBaseContext call, lowest priority first, before any beforeAppCreate call.
        IKFramework.getInstance().start(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication(),
                recording(2100, calls), recording(1800, calls), recording(1900, calls));
        assertEquals(Arrays.asList("attach 1800", "attach 1900", "attach 2100",
                "create 1800", "create 1900", "create 2100"), calls);
    }

    /**
     * Builds a component whose two callbacks append "attach N" and "create N" to the shared list,
     * N being its priority.
     */
    private static Component recording(int priority, List<String> calls) {
        return new Component() {
            @Override
            public void beforeAppCreate(Application application) {
                calls.add("create " + priority);
            }

            @Override
            public short getPriority() {
                // The int is narrowed to short; the priorities used here fit its range.
                return (short) priority;
            }

            @Override
            public void attachBaseContext(Context base) {
                calls.add("attach " + priority);
            }
        };
    }
}
