package com.quavatro.ingkee.iknetworksigner;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;

public class UrlUtils {

    private UrlUtils() {
    }

    /**
     * 如果 {@link HttpUrl} 中不包含 key 则添加 (key, value) 并返回
     *
     * @param httpUrl {@link HttpUrl}
     * @param key 用于 query key
     * @param value 用于 query value
     * @return 如果 {@link HttpUrl} 不包含 key，返回添加 (key, value)后的 {@link HttpUrl} ，否则返回原始的 {@link HttpUrl}
     */
    static HttpUrl tryToAppendQueryParam(HttpUrl httpUrl, String key, String value) {
        // queryParameter gives the first value, or null when the key is absent or has no value.
        // Either case triggers the append.
        String currentValue = httpUrl.queryParameter(key);
        boolean shouldAppend = currentValue == null;
        return shouldAppend ?
                httpUrl.newBuilder().addQueryParameter(key, value).build() :
                httpUrl;
    }

    /**
     * {@link HttpUrl} 是否包含(key, value)
     *
     * @param httpUrl {@link HttpUrl}
     * @param key query key
     * @param value query value
     * @return {@link HttpUrl} 包含 (key, value)，返回 true。如果不包含，返回 false。
     */
    static boolean hasQueryParam(HttpUrl httpUrl, String key, String value) {
        String actualValue = httpUrl.queryParameter(key);
        // Only the first value is compared, and the comparison is case-sensitive.
        return actualValue != null && actualValue.equals(value);
    }

    /**
     * 获取 URL 中的 query
     */
    static String getUrlQuery(String url) {
        try {
            URL u = new URL(url);
            String query = u.getQuery();
            // Returns the query still percent-encoded, or "" when there is none or the URL does
            // not parse.
            return query != null ? query : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取 {@link Request} 的请求 Body
     */
    static String getBodyStr(Request request) {
        RequestBody requestBody = request.body();
        if (requestBody == null) return "";
        String bodyStr = "";
        Buffer buffer = new Buffer();
        try {
            requestBody.writeTo(buffer);
            // Decoded with the platform default charset. Gives "" when there is no body or writing
            // it fails.
            bodyStr = buffer.readString(Charset.defaultCharset());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            buffer.close();
        }
        return bodyStr;
    }

}
