package com.talrivan.metalove.widget.model

import com.google.gson.annotations.SerializedName

/**
 * 桌面小组件展示用的数据
 */
data class WidgetDataEntity(@SerializedName("now_date") val nowDate: String?,
                            @SerializedName("love_days") val loveDays: Int?,
                            @SerializedName("date_orig") val dateOrig: Int?,
                            @SerializedName("unread_num") val unreadNum: Int?,
                            @SerializedName("mood") val mood: MoodEntity?,
                            @SerializedName("lover_diary") val loveDiary: LoveDiaryEntity?)
