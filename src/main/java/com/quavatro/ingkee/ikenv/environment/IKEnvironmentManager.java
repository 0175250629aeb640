/*
 * Holds the process-wide environment registry. init reads the bundled settings with Gson, keeps
 * their per-environment configs read-only and restores the last chosen name from
 * SharedPreferences; after that, getters read the volatile fields without locking. switchEnv
 * changes and saves the current environment under the instance lock, then notifies the registered
 * observers outside it. Until an init succeeds the config map is empty, so getCurrentEnv is null,
 * the config is empty, the host is "" and every switch is ignored.
 */
package com.quavatro.ingkee.ikenv.environment;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.quavatro.ingkee.ikenv.observer.IKEnvChangedObserver;
import com.quavatro.ingkee.ikenv.utils.IKEnvLog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The environments the app ships in assets/ikenv.json, each with its config (its service-info host under
 * "serviceinfo_host"), and the current one, which persists across starts.
 */
public class IKEnvironmentManager {
    private static final String SETTINGS_ASSET = "ikenv.json";
    private static final String PREFS = "ikenv";
    private static final String KEY_CURRENT_ENV = "current_env";
    private static final String KEY_SERVICE_INFO_HOST = "serviceinfo_host";
    /**
     * Created eagerly with the class; every caller shares this one instance.
     */
    private static final IKEnvironmentManager INSTANCE = new IKEnvironmentManager();

    /**
     * A copy-on-write list lets an observer unregister inside onEnvChanged without disturbing the
     * loop that is notifying it.
     */
    private final List<IKEnvChangedObserver> mObservers = new CopyOnWriteArrayList<>();
    private volatile Map<String, Map<String, Object>> mConfigs = Collections.emptyMap();
    private volatile IKEnvironment mDefaultEnv;
    private volatile IKEnvironment mCurrentEnv;
    /**
     * Set only by a successful init; switchEnv reaches it only after containsEnv has passed, which
     * also needs that init.
     */
    private SharedPreferences mPreferences;

    /** The settings file as it is written. */
    private static class Settings {
        /**
         * Gson maps JSON keys to these field names, so they must match the keys in the file.
         */
        String default_env;
        /**
         * A LinkedHashMap keeps the file's order, so getSupportedEnv lists environments as they
         * are written.
         */
        LinkedHashMap<String, Map<String, Object>> environments;
    }

    private IKEnvironmentManager() {
    }

    public static IKEnvironmentManager getInstance() {
        return INSTANCE;
    }

    /** Reads the settings and takes the environment chosen last, else the default one. */
    public synchronized void init(Context context) {
        Settings settings = null;
        try (Reader reader = new InputStreamReader(context.getAssets().open(SETTINGS_ASSET), StandardCharsets.UTF_8)) {
            settings = new Gson().fromJson(reader, Settings.class);
        } catch (IOException | JsonParseException e) {
            IKEnvLog.e("init", "no environment settings: " + e);
        }
        // On a missing or unreadable file the earlier state stays, which on a first call is the
        // empty one.
        if (settings == null || settings.environments == null) {
            return;
        }
        mConfigs = Collections.unmodifiableMap(settings.environments);
        mDefaultEnv = new IKEnvironment(settings.default_env);
        mPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        IKEnvironment chosen = new IKEnvironment(mPreferences.getString(KEY_CURRENT_ENV, settings.default_env));
        // A saved name that the file no longer lists falls back to the default: a saved "test"
        // with only "prod" and "dev" in the file gives default_env.
        mCurrentEnv = containsEnv(chosen) ? chosen : mDefaultEnv;
        IKEnvLog.i("environment " + mCurrentEnv + " of " + mConfigs.keySet());
    }

    public IKEnvironment getCurrentEnv() {
        return mCurrentEnv;
    }

    public IKEnvironment getDefaultEnv() {
        return mDefaultEnv;
    }

    /** The current environment's config; empty before init. */
    public Map<String, Object> getCurrentEnvConfig() {
        // Read once, so a concurrent switch cannot change the environment between the null check
        // and the lookup.
        IKEnvironment env = mCurrentEnv;
        Map<String, Object> config = env == null ? null : mConfigs.get(env.getName());
        return config == null ? Collections.emptyMap() : Collections.unmodifiableMap(config);
    }

    /** The current environment's service-info host; "" when it names none. */
    public String getCurrentServiceInfoHost() {
        Object host = getCurrentEnvConfig().get(KEY_SERVICE_INFO_HOST);
        return host == null ? "" : String.valueOf(host);
    }

    /** Makes env the current one, keeps the choice and tells the observers; an env the settings lack is ignored. */
    public void switchEnv(IKEnvironment env) {
        synchronized (this) {
            if (!containsEnv(env)) {
                IKEnvLog.w("no environment " + env);
                return;
            }
            // Switching to the current environment writes nothing and notifies nobody.
            if (env.equals(mCurrentEnv)) {
                return;
            }
            mCurrentEnv = env;
            mPreferences.edit().putString(KEY_CURRENT_ENV, env.getName()).apply();
        }
        // Observers run on the caller's thread, outside the lock, so they may call back into this
        // manager.
        for (IKEnvChangedObserver observer : mObservers) {
            observer.onEnvChanged(env);
        }
    }

    public void registerEnvChangedObserver(IKEnvChangedObserver observer) {
        mObservers.add(observer);
    }

    public void unregisterEnvChangedObserver(IKEnvChangedObserver observer) {
        mObservers.remove(observer);
    }

    public Set<String> getSupportedEnv() {
        return mConfigs.keySet();
    }

    public boolean containsEnv(IKEnvironment env) {
        return env != null && mConfigs.containsKey(env.getName());
    }
}
