/*
 * Diary record combining date values, a feed and moods; @SerializedName maps JSON keys date_orig
 * and love_days onto camelCase properties.
 */
package com.talrivan.metalove.widget.model

import com.google.gson.annotations.SerializedName

data class LoveDiaryEntity(
        val type: Int?,
        val date: String?,
        val now: Int?,
        @SerializedName("date_orig")
        val dateOrig: Long?,
        @SerializedName("love_days")
        val loveDays: Int?,
        val feed: FeedEntity?,
        val mood: MoodWrapEntity?
)
