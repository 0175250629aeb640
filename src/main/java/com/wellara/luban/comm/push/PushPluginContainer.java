package com.wellara.luban.comm.push;

import com.wellara.luban.comm.protocol.VendorPushPlugin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The push platforms of this app; a platform adds itself to {@link #getPlugins()} before the SDK's init.
 */
public class PushPluginContainer {

    private static final PushPluginContainer INSTANCE = new PushPluginContainer();

    private final List<VendorPushPlugin> mPlugins = new CopyOnWriteArrayList<>();

    private PushPluginContainer() {
    }

    public static PushPluginContainer getInstance() {
        return INSTANCE;
    }

    public List<VendorPushPlugin> getPlugins() {
        return mPlugins;
    }
}
