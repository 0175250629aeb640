package com.obronix.nvwahttp.base.request

import com.wellara.core.network.IKNetworkManager

/** Where a request goes (the URL of its key) and how its body is sent. */
class RequestConfig(
    val url: String,
    val contentType: IKNetworkManager.BUILD_TYPE = IKNetworkManager.BUILD_TYPE.JSON
)
