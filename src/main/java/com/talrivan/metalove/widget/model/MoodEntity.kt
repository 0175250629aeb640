/*
 * Mood record with all fields nullable; the @SerializedName on stat just repeats the property's
 * own key.
 */
package com.talrivan.metalove.widget.model

import com.google.gson.annotations.SerializedName

data class MoodEntity (
        @SerializedName("stat")
        val stat: Int?,
        val icon: String?,
        val name: String?,
        val text: String?,
        val voice: String?,
        val dur: Long?
)
