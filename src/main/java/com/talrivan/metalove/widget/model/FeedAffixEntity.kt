/*
 * Attachment value holder; every field is nullable, so any may be absent.
 */
package com.talrivan.metalove.widget.model

data class FeedAffixEntity(
    val type: Int?,
    val url: String?,
    val dur: Long?
)
