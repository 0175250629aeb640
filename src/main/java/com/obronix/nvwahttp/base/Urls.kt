@file:JvmName("Urls")

package com.obronix.nvwahttp.base

import android.net.Uri
import com.obronix.common.baselibcomponent.utils.gson.NwGson
import com.obronix.nvwahttp.base.error.BadResponseException
import java.net.URLEncoder

/** Adds params (a map, or an object whose fields are taken) to url as query parameters. */
fun makeUrl(url: String?, params: Any?): String {
    @Suppress("UNCHECKED_CAST")
    val map = if (params == null || params is Map<*, *>) params as Map<String, Any?>? else objectToHasMap(params)
    return makeUrlWithMap(url, map)
}

/**
 * Joins with '&' after an existing query, else with '?' (unless url already ends with it); null values are
 * left out, the others sent URL-encoded as UTF-8.
 */
fun makeUrlWithMap(url: String?, map: Map<String, Any?>?): String {
    if (url.isNullOrEmpty()) {
        throw BadResponseException("URL为空")
    }
    val sb = StringBuilder(url)
    if (Uri.parse(url).queryParameterNames.isNotEmpty()) {
        sb.append('&')
    } else if (!url.endsWith("?")) {
        sb.append('?')
    }
    map?.forEach { (key, value) ->
        if (value == null) {
            return@forEach
        }
        val last = sb[sb.length - 1]
        if (last != '?' && last != '&') {
            sb.append('&')
        }
        sb.append(key).append('=').append(URLEncoder.encode(value.toString(), "UTF-8"))
    }
    return sb.toString()
}

/** The fields of params (a bean, a map or a JSON object string) as a map, nested objects as maps, null fields left out. */
fun objectToHasMap(params: Any): HashMap<String, Any?> {
    val json = if (params is String) params else NwGson.get().toJson(params)
    @Suppress("UNCHECKED_CAST")
    return NwGson.get().fromJson(json, HashMap::class.java) as HashMap<String, Any?>
}
