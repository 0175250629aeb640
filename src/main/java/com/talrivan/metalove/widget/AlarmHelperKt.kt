@file:JvmName("AlarmHelperKt")

package com.talrivan.metalove.widget

const val INTENT_EXTRA_KEY_ALARM_TAG = "intent_extra_key_alarm_tag"
const val INTENT_EXTRA_KEY_TYPE_TAG = "intent_extra_key_type_tag"
/**
 * Separate request codes give each widget size its own PendingIntent, so one alarm's cancel leaves
 * the other in place.
 */
const val REQ_CODE_5X2 = 10010
const val REQ_CODE_2X2 = 10020
const val EXTRA_KEY_5X2_WIDGET_IDS = "extra_key_5x2_widget_ids"
const val EXTRA_KEY_2X2_WIDGET_IDS = "extra_key_2x2_widget_ids"
