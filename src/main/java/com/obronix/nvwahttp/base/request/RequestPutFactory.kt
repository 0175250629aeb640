/*
 * Builds an UploadRequest that sends one file's bytes as application/octet-stream to the config
 * URL, extended with the atom model's fields.
 */
package com.obronix.nvwahttp.base.request

import com.wellara.core.network.http.UploadRequest
import com.wellara.core.network.model.BaseRequest
import com.quavatro.ingkee.atom.AtomManager
import com.obronix.nvwahttp.base.makeUrl
import com.obronix.nvwahttp.base.error.BadResponseException

class RequestPutFactory : RequestFactory {
    override fun create(params: Any, config: RequestConfig): BaseRequest {
        // Anything other than a FileRequestEntity is rejected with BadResponseException, so this
        // factory only produces file uploads.
        if (params !is FileRequestEntity) {
            throw BadResponseException("${params.javaClass} 不是${FileRequestEntity::class} 的子类}")
        }
        return UploadRequest().apply {
            reqUrl = makeUrl(
                config.url,
                AtomManager.getInstance().atomModel.toMap()
            )
            filePath = params.file.path
            contentType = "application/octet-stream"
        }
    }
}
