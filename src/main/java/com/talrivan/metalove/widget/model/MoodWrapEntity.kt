/*
 * Holds two optional MoodEntity values, named self and lover.
 */
package com.talrivan.metalove.widget.model

data class MoodWrapEntity(
        val self: MoodEntity?,
        val lover: MoodEntity?
)
