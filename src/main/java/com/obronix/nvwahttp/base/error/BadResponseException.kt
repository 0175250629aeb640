package com.obronix.nvwahttp.base.error

/** A request that could not be made or an answer that could not be read; code is the HTTP status when there was one. */
class BadResponseException @JvmOverloads constructor(message: String, val code: Int = -1) : RuntimeException(message)
