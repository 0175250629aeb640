/*
 * Feed body pairing optional text with an optional list of FeedAffixEntity attachments.
 */
package com.talrivan.metalove.widget.model

data class FeedContentEntity (
        val text: String?,
        val affix: List<FeedAffixEntity>?
)
