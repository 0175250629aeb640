/*
 * Process-wide holder. init stores the application context and configure stores the connection
 * configuration. The static getters read them back and return null until each is set.
 */
package com.wellara.luban.comm.conn;

import android.content.Context;

/**
 * Holds the application context and the one configuration the long connection runs with.
 */
public class ConfigurationManager {

    private static final ConfigurationManager INSTANCE = new ConfigurationManager();

    private volatile Context appContext;
    private volatile ConnectionConfiguration config;

    public static ConfigurationManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Falls back to the given context itself when getApplicationContext returns null. A null
        // context throws here.
        appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public void configure(ConnectionConfiguration configuration) {
        config = configuration;
    }

    public static ConnectionConfiguration getConfig() {
        return INSTANCE.config;
    }

    public static Context getAppContext() {
        return INSTANCE.appContext;
    }
}
