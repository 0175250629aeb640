package com.obronix.nvwahttp.base.request

import com.wellara.core.network.model.BaseRequest

/** Builds the network request for a request object. */
interface RequestFactory {
    fun create(params: Any, config: RequestConfig): BaseRequest
}
