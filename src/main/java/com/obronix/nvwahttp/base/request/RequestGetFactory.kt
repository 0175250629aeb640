/*
 * Builds a GET BaseRequest whose URL carries all parameters: first the atom model's fields, then
 * the caller's params. The content type is copied from the config.
 */
package com.obronix.nvwahttp.base.request

import com.obronix.common.baselibcomponent.utils.gson.NwGson
import com.wellara.core.network.model.BaseRequest
import com.quavatro.ingkee.atom.AtomManager
import com.obronix.nvwahttp.base.makeUrl
import com.obronix.nvwahttp.base.makeUrlWithMap

class RequestGetFactory : RequestFactory {
    override fun create(params: Any, config: RequestConfig): BaseRequest {
        val rawUrl = makeUrl(
            config.url,
            AtomManager.getInstance().atomModel.toMap()
        )
        // A JsonStrRequestEntity holds a JSON string, so it is parsed into a map before being
        // appended. Any other params object goes to makeUrl as is.
        val url = if (params is JsonStrRequestEntity) {
            makeUrlWithMap(
                rawUrl,
                NwGson.get()
                    .fromJson(
                        params.data,
                        HashMap::class.java
                    ) as Map<String, Any>?
            )
        } else {
            makeUrl(rawUrl, params)
        }

        return BaseRequest().apply {
            reqUrl = url
            buildType = config.contentType
        }
    }
}
