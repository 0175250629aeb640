/*
 * Feed item with ids, type, a ctime string and nested FeedContentEntity; all fields are nullable.
 */
package com.talrivan.metalove.widget.model

data class FeedEntity(
        val feedId: Int?,
        val uid: Int?,
        val type: Int?,
        val ctime: String?,
        val content: FeedContentEntity?
)
