package com.obronix.nvwahttp.base

import com.google.gson.annotations.SerializedName

/** The envelope of an answer: its error code (0 = success), message and trace id. */
class RspMeta {
    @JvmField
    @SerializedName("dm_error")
    var code: Int = 0

    @JvmField
    @SerializedName("error_msg")
    var errorMsg: String? = null

    @JvmField
    @SerializedName("trace_id")
    var traceId: String? = null
}
