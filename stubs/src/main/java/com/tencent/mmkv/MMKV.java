// Stand-in for MMKV (its native library cannot load on this JVM): a key-value store of strings and string sets,
// kept as a JSON file under the app's files dir and written on every change, so values outlive the process.
package com.tencent.mmkv;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

public class MMKV {
    private static final String DEFAULT_ID = "mmkv.default";
    private static String rootDir;
    private static MMKV defaultInstance;

    private final File file;
    private JSONObject values;

    public interface LibLoader {
        void loadLibrary(String libName);
    }

    private MMKV(File file) {
        this.file = file;
        try {
            values = file.exists() ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                    : new JSONObject();
        } catch (IOException | JSONException e) {
            // As MMKV does with a damaged file: its data is discarded.
            values = new JSONObject();
        }
    }

    /** Sets the root folder; there is no native library, so the loader has nothing to load. */
    public static synchronized String initialize(Context context, LibLoader loader) {
        return initialize(context);
    }

    public static synchronized String initialize(Context context) {
        File dir = new File(context.getFilesDir(), "mmkv");
        dir.mkdirs();
        if (!dir.getAbsolutePath().equals(rootDir)) {
            defaultInstance = null;
        }
        rootDir = dir.getAbsolutePath();
        return rootDir;
    }

    public static String getRootDir() {
        return rootDir;
    }

    public static void registerHandler(MMKVHandler handler) {
    }

    public static synchronized MMKV defaultMMKV() {
        if (rootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        if (defaultInstance == null) {
            defaultInstance = new MMKV(new File(rootDir, DEFAULT_ID));
        }
        return defaultInstance;
    }

    public synchronized String getString(String key, String defValue) {
        return values.has(key) ? values.optString(key) : defValue;
    }

    public synchronized MMKV putString(String key, String value) {
        return put(key, value);
    }

    public synchronized Set<String> getStringSet(String key, Set<String> defValues) {
        JSONArray array = values.optJSONArray(key);
        if (array == null) {
            return defValues;
        }
        Set<String> set = new HashSet<>();
        for (int i = 0; i < array.length(); i++) {
            set.add(array.optString(i));
        }
        return set;
    }

    public synchronized MMKV putStringSet(String key, Set<String> value) {
        return put(key, value == null ? null : new JSONArray(value));
    }

    /** Changes are written at once; kept for callers of SharedPreferences.Editor. */
    public boolean commit() {
        return true;
    }

    public void apply() {
    }

    private MMKV put(String key, Object value) {
        try {
            if (value == null) {
                values.remove(key);
            } else {
                values.put(key, value);
            }
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), values.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }
}
