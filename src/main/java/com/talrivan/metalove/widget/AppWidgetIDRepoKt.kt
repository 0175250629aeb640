@file:JvmName("AppWidgetIDRepoKt")

package com.talrivan.metalove.widget

/**
 * This is not one of the per-type keys built by typeWidgetKey.
 */
const val WIDGET_IDS_KEY = "com.talrivan.metalove.WIDGET_IDS_KEY"
