/*
 * Gson deserializer that turns a JSON object into a HashMap of plain Java values by walking the
 * tree recursively: objects become nested HashMaps, arrays ArrayLists, JSON nulls null entries,
 * and numbers Long or Double depending on how they are written. Only a JSON object is accepted at
 * the top level.
 */
package com.obronix.common.baselibcomponent.utils.gson;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class MapDeserializer implements JsonDeserializer<HashMap<String, Object>> {

    @Override
    public HashMap<String, Object> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonObject()) {
            return deserializeJsonObj((JsonObject) json);
        } else {
            // Top-level arrays and primitives are rejected here, so asking for a Map from "[1,2]"
            // ends in this exception.
            throw new JsonParseException(json + "is not instance of JsonObject, cannot be parsed to Map");
        }
    }

    private HashMap<String, Object> deserializeJsonObj(JsonObject object) {
        HashMap<String, Object> hashMap = new HashMap<>();
        Set<Map.Entry<String, JsonElement>> entrySet = object.entrySet();
        for (Map.Entry<String, JsonElement> entry : entrySet) {
            JsonElement value = entry.getValue();
            if (value.isJsonPrimitive()) {
                hashMap.put(entry.getKey(), deserializeJsonPrimitive(value.getAsJsonPrimitive()));
            } else if (value instanceof JsonObject) {
                hashMap.put(entry.getKey(), deserializeJsonObj(value.getAsJsonObject()));
            } else if (value.isJsonArray()) {
                hashMap.put(entry.getKey(), deserializeJsonArray(value.getAsJsonArray()));
            } else if (value.isJsonNull()) {
                hashMap.put(entry.getKey(), null);
            }

        }
        return hashMap;
    }

    //在Numeric类型的数据中选择Long、Double合适的数据类型
    private Object deserializeJsonPrimitive(JsonPrimitive primitive) {
        if (primitive.isNumber()) {
            String num = primitive.getAsString();
            // Numbers with an exponent are read as double and become a Long when within 0.000001
            // of a whole number: "1e3" gives Long 1000, "2.5e0" gives Double 2.5, and
            // "1.0000001e0" counts as whole and gives Long 1. Without an exponent the decimal
            // point alone decides: "3.0" gives Double 3.0, "42" gives Long 42.
            if (num.contains("e") || num.contains("E")) {
                //科学计数
                if (isInteger(primitive.getAsDouble())) {
                    return primitive.getAsLong();
                } else {
                    return primitive.getAsDouble();
                }
            } else {
                if (num.contains(".")) {
                    return primitive.getAsDouble();
                } else {
                    return primitive.getAsLong();
                }
            }
        } else if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        } else { // primitive.isString()
            return primitive.getAsString();
        }
    }

    private ArrayList<Object> deserializeJsonArray(JsonArray jsonArray) {
        ArrayList<Object> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            // Elements follow the same rules as object values, and a JSON null element is kept as
            // a null item so order and indexes match the source array.
            list.add(deserializeJsonElement(jsonArray.get(i)));
        }
        return list;
    }

    private Object deserializeJsonElement(JsonElement element) {
        if (element.isJsonPrimitive()) {
            return deserializeJsonPrimitive(element.getAsJsonPrimitive());
        } else if (element.isJsonObject()) {
            return deserializeJsonObj(element.getAsJsonObject());
        } else if (element.isJsonArray()) {
            return deserializeJsonArray(element.getAsJsonArray());
        } else {
            return null;
        }
    }

    private boolean isInteger(double num) {
        // The cast truncates toward zero, so -2.5 becomes -2 and the difference 0.5 marks it as
        // not whole.
        long intNum = (long) num;
        return Math.abs(num - intNum) < 0.000001;
    }
}
