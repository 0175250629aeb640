package com.obronix.nvwahttp.base.request

/** Request params given as a ready JSON object string rather than as fields. */
open class JsonStrRequestEntity(val data: String)
