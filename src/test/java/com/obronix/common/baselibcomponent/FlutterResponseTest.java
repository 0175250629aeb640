/*
 * Checks that FlutterResponse turns beans and maps into maps with a dm_error code and data, and
 * how NwGson reads numbers and booleans from JSON.
 */
package com.obronix.common.baselibcomponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.gson.JsonParseException;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The maps handed to Flutter and the JSON rules of NwGson under them. */
public class FlutterResponseTest {

    /**
     * The expected data map holds uid and tags as Long and score as Double, so a bean goes through
     * JSON, where whole numbers come back as Long.
     */
    static class Profile {
        long uid = 7;
        double score = 2.5;
        List<Integer> tags = Arrays.asList(1, 2);
    }

    static class Flags {
        boolean a;
        boolean b;
        Boolean c;
        Boolean d;
        boolean e = true;
    }

    @Test
    public void beanAndMapResultsAndErrors() {
        Map<String, Object> fromBean = FlutterResponse.success(new Profile());
        Map<String, Object> data = new HashMap<>();
        data.put("uid", 7L);
        data.put("score", 2.5);
        data.put("tags", Arrays.asList(1L, 2L));
        assertEquals(0, fromBean.get("dm_error"));
        assertEquals(data, fromBean.get("data"));

        assertEquals(data, FlutterResponse.success(data).get("data"));
        Map<String, Object> error = FlutterResponse.error(500, "bad");
        assertEquals(500, error.get("dm_error"));
        assertEquals("bad", error.get("error_msg"));
        // success() with no data is a map with dm_error 0 alone.
        assertEquals(Collections.singletonMap("dm_error", 0), FlutterResponse.success());
    }

    @Test
    public void mapNumbersKeepTheirLiteralForm() {
        // The asserts trace each literal: 12 is read as Long, 12.0 as Double, 1.2e3 as Long 1200,
        // 1.5E0 as Double 1.5, and 1e20, past the long range, as Double; null keeps its key, and
        // the nested map and list follow the same rules.
        HashMap<?, ?> map = NwGson.get().fromJson(
                "{\"i\":12,\"d\":12.0,\"ei\":1.2e3,\"ef\":1.5E0,\"big\":1e20,\"n\":null,\"o\":{\"a\":[3,null]}}",
                HashMap.class);
        assertEquals(12L, map.get("i"));
        assertEquals(12.0, map.get("d"));
        assertEquals(1200L, map.get("ei"));
        assertEquals(1.5, map.get("ef"));
        assertEquals(1e20, map.get("big"));
        assertEquals(true, map.containsKey("n"));
        assertEquals(Collections.singletonMap("a", Arrays.asList(3L, null)), map.get("o"));
        // A JSON array cannot be read as a Map and raises JsonParseException.
        assertThrows(JsonParseException.class, () -> NwGson.get().fromJson("[1]", Map.class));
    }

    @Test
    public void booleansFromNumbersAndStrings() {
        // Number 1 and string "true" give true, string "0" gives false, 2.5 gives true, and an
        // explicit false overrides the field's default true; an array for a boolean raises
        // JsonParseException.
        Flags flags = NwGson.get().fromJson("{\"a\":1,\"b\":\"true\",\"c\":\"0\",\"d\":2.5,\"e\":false}", Flags.class);
        assertEquals(true, flags.a);
        assertEquals(true, flags.b);
        assertEquals(false, flags.c);
        assertEquals(true, flags.d);
        assertEquals(false, flags.e);
        assertThrows(JsonParseException.class, () -> NwGson.get().fromJson("{\"a\":[]}", Flags.class));
    }
}
