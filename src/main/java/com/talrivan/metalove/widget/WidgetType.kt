package com.talrivan.metalove.widget

/**
 * The two widget sizes, each with its own set of stored ids in AppWidgetIDRepo.
 */
enum class WidgetType {
    Widget2x2,
    Widget5x2,
}
