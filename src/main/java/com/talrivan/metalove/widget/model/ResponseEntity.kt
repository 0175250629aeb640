/*
 * Generic envelope that maps JSON keys dm_error, error_msg and data; data holds a nullable
 * DataType.
 */
package com.talrivan.metalove.widget.model

import com.google.gson.annotations.SerializedName

data class ResponseEntity<DataType> (
        @SerializedName("dm_error")
        val dmError: Int?,
        @SerializedName("error_msg")
        val errorMSg: String?,
        @SerializedName("data")
        val data: DataType?
)
