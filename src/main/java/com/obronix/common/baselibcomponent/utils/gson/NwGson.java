/*
 * Holds one lazily created shared Gson built from newBuilder, using double-checked locking on the
 * volatile field so concurrent first calls to get() create it only once.
 */
package com.obronix.common.baselibcomponent.utils.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

public class NwGson {
    private static volatile Gson gson;

    public static Gson get() {
        if (gson == null) {
            synchronized (NwGson.class) {
                if (gson == null) {
                    initGson();
                }
            }
        }

        return gson;
    }

    private static void initGson() {
        gson = newBuilder().create();
    }

    /**
     * Returns a new builder on each call, so callers can add settings without touching the shared
     * instance; disableHtmlEscaping keeps characters such as < and & literal in output.
     */
    public static GsonBuilder newBuilder() {
        BooleanDeserializer booleanDeserializer = new BooleanDeserializer();
        MapDeserializer mapDeserializer = new MapDeserializer();

        return new GsonBuilder()
                .registerTypeAdapter(Boolean.class, booleanDeserializer)
                .registerTypeAdapter(boolean.class, booleanDeserializer)
                .registerTypeAdapter(HashMap.class, mapDeserializer)
                .registerTypeAdapter(Map.class, mapDeserializer)
                .disableHtmlEscaping();
    }
}
