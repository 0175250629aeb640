/*
 * Wraps a file for upload. A missing file is only logged as an IllegalArgumentException, never
 * thrown.
 */
package com.obronix.nvwahttp.base.request

import com.quavatro.ingkee.logger.IKLog

import java.io.File

open class FileRequestEntity(val file: File) {
    init {
        if (!file.exists()) {
            val message = "file $file not exist!!!"
            IKLog.e(IllegalArgumentException(message), message)
        }
    }
}
