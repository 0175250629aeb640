/*
 * Builds a POST BaseRequest in which the atom model's fields go into the URL query, while the
 * params become the request body map.
 */
package com.obronix.nvwahttp.base.request

import com.wellara.core.network.model.BaseRequest
import com.quavatro.ingkee.atom.AtomManager
import com.obronix.nvwahttp.base.makeUrl
import com.obronix.nvwahttp.base.objectToHasMap

class RequestPostFactory : RequestFactory {
    override fun create(params: Any, config: RequestConfig): BaseRequest {
        // Both branches go through objectToHasMap. For a JsonStrRequestEntity only its JSON data
        // string is converted, not the wrapper.
        val mapParam = if (params is JsonStrRequestEntity) {
            objectToHasMap(params.data)
        } else {
            objectToHasMap(params)
        }

        return BaseRequest().apply {
            reqUrl = makeUrl(
                config.url,
                AtomManager.getInstance().atomModel.toMap()
            )
            buildType = config.contentType
            reqBody = mapParam
        }
    }
}
