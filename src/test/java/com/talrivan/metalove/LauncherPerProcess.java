package com.talrivan.metalove;

import com.wellara.luban.launcher.LBLauncher;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Each test's Application stands for a new process of the app, but Robolectric keeps the app's static state from test
 * to test. Before each test's Application starts, this gives LBLauncher the state a new process has, so that its
 * run-once start runs at every test's start. (Registered in META-INF/services.)
 */
public class LauncherPerProcess implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            for (String name : new String[]{"initBeforeAppCreatedFlag", "initAfterAuthFlag"}) {
                Field flag = LBLauncher.class.getDeclaredField(name);
                flag.setAccessible(true);
                ((AtomicBoolean) flag.get(LBLauncher.getInstance())).set(false);
            }
            Field context = LBLauncher.class.getDeclaredField("mApplicationContext");
            context.setAccessible(true);
            context.set(LBLauncher.getInstance(), null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
