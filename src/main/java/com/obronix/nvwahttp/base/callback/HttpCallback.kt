package com.obronix.nvwahttp.base.callback

import com.obronix.nvwahttp.base.RspMeta

/** The answer of NvwaHttp, on the main thread. meta is null when no envelope was read. */
interface HttpCallback<T> {
    fun onSuccess(data: T?, meta: RspMeta?)

    fun onFailed(code: Int, msg: String?, meta: RspMeta?)
}
