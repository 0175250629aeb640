package com.wellara.core.framework;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.wellara.core.component.Component;
import com.wellara.core.service.ServiceFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Holds the app context and the service registry, and starts the app's components. */
public final class IKFramework {

    private static final IKFramework INSTANCE = new IKFramework();

    private final Map<Class<?>, ServiceFactory<?>> services = new ConcurrentHashMap<>();
    private volatile Context appContext;

    private IKFramework() {
    }

    public static IKFramework getInstance() {
        return INSTANCE;
    }

    /**
     * Runs from Application.attachBaseContext: keeps the app context, then hands each component the
     * base context and then the Application, in ascending priority.
     */
    public void start(Application application, Context base, Component... components) {
        appContext = application;
        List<Component> sorted = new ArrayList<>(Arrays.asList(components));
        sorted.sort(Comparator.comparingInt(Component::getPriority));
        for (Component component : sorted) {
            component.attachBaseContext(base);
        }
        for (Component component : sorted) {
            component.beforeAppCreate(application);
        }
    }

    public Context getAppContext() {
        return appContext;
    }

    public boolean isDebuggable() {
        Context context = appContext;
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public <T> void registerService(Class<T> type, ServiceFactory<? extends T> factory) {
        services.put(type, factory);
    }

    /** The registered service, made on first use; null when none is registered. */
    public <T> T getService(Class<T> type) {
        ServiceFactory<?> factory = services.get(type);
        return factory == null ? null : type.cast(factory.get());
    }
}
