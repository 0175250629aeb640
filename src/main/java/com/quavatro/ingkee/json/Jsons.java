/*
 * Parses JSON text into one object or a typed list through a single shared Gson instance. A
 * JsonParseException becomes a null result, so callers test for null instead of catching.
 */
package com.quavatro.ingkee.json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/** JSON to objects, over Gson; null where the text does not parse. */
public final class Jsons {
    private static final Gson GSON = new Gson();

    private Jsons() {
    }

    public static <E> E parseJson(String json, Class<E> cls) {
        try {
            return GSON.fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static <T> List<T> parseJson2List(String json, Class<T> cls) {
        try {
            // The parameterized List type tells Gson the element class; a plain List.class would
            // give maps instead of cls objects.
            return GSON.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
        } catch (JsonParseException e) {
            return null;
        }
    }
}
