package com.obronix.nvwahttp.rx.rsp

import com.obronix.nvwahttp.base.RspMeta

/** One answer: code 0 and data on success, else the server's (or the caller's) code and message. */
class RxNetResponse<T> {
    var code: Int = 0
    var errorMessage: String? = null
    var data: T? = null
    var rspMeta: RspMeta? = null

    /** The raw body. */
    var originStr: String? = null

    val isSuccess: Boolean
        get() = code == 0

    fun setErrorMsg(msg: String?) {
        errorMessage = msg
    }
}
