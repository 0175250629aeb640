/*
 * Calls Urls and RequestPutFactory directly, with no server involved. The tests cover appending
 * map or bean parameters to a URL, turning beans and JSON strings into maps, and refusing a PUT
 * for params that are not files.
 */
package com.obronix.nvwahttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.obronix.nvwahttp.base.Urls;
import com.obronix.nvwahttp.base.error.BadResponseException;
import com.obronix.nvwahttp.base.request.RequestConfig;
import com.obronix.nvwahttp.base.request.RequestPutFactory;
import com.wellara.core.network.IKNetworkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** How request params join a URL and become a body. */
@RunWith(RobolectricTestRunner.class)
public class UrlsTest {

    static class Inner {
        public String black_box = "b";
    }

    static class Params {
        public long id = 5;
        public String skipped;
    }

    static class Body extends Params {
        public Inner inner = new Inner();
    }

    @Test
    public void paramsJoinAfterAnExistingQueryOrAQuestionMark() {
        // A LinkedHashMap keeps insertion order, so the expected query string has a fixed order.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("b", "x y&z");
        map.put("c", null);
        map.put("d", "");
        // Worked example: "x y&z" is encoded to x+y%26z, null c is dropped, empty d stays as "d=",
        // and the pair joins the existing query with "&".
        assertEquals("http://h/p?a=1&b=x+y%26z&d=", Urls.makeUrlWithMap("http://h/p?a=1", map));
        assertEquals("http://h/p?b=x+y%26z&d=", Urls.makeUrlWithMap("http://h/p", map));
        // A null map still leaves a trailing "?".
        assertEquals("http://h/p?", Urls.makeUrlWithMap("http://h/p", null));
        // Null bean fields are omitted, so only id=5 is appended after q=1.
        assertEquals("http://h/p?q=1&id=5", Urls.makeUrl("http://h/p?q=1", new Params()));
        assertThrows(BadResponseException.class, () -> Urls.makeUrl("", map));
    }

    @Test
    public void bodiesComeFromBeansAndJsonStrings() {
        // A nested bean becomes a nested map, and the long field comes back as a Long.
        Map<String, Object> body = Urls.objectToHasMap(new Body());
        assertEquals(5L, body.get("id"));
        assertEquals(false, body.containsKey("skipped"));
        assertEquals(Collections.singletonMap("black_box", "b"), body.get("inner"));
        // The JSON integer 3 is read back as 3L, not as an Integer.
        assertEquals(Collections.singletonMap("n", 3L), Urls.objectToHasMap("{\"n\":3}"));
    }

    @Test
    public void onlyFilesCanBePut() {
        assertThrows(BadResponseException.class,
                () -> new RequestPutFactory().create(new Params(), new RequestConfig("http://h/p", IKNetworkManager.BUILD_TYPE.JSON)));
    }
}
