/*
 * Schedules repeating alarms that refresh app widgets, either by starting a service or by sending
 * a broadcast, and cancels the broadcast one. Each start first cancels any alarm with a matching
 * PendingIntent and then sets a new one, so calling it again replaces the schedule instead of
 * adding another. PendingIntents match on request code and intent (action, package), not extras.
 * The request codes keep the 5x2 and 2x2 schedules apart.
 */
package com.talrivan.metalove.widget

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.util.Log
import com.quavatro.ingkee.logger.IKLog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

const val INTENT_EXTRA_KEY_ALARM_TAG = "intent_extra_key_alarm_tag"
/**
 * Extra that carries the tag whenever the tag is non-empty.
 */
const val INTENT_EXTRA_KEY_TYPE_TAG = "intent_extra_key_type_tag"
/**
 * Separate request codes give the 5x2 and 2x2 widgets separate PendingIntents, so one schedule
 * does not replace the other.
 */
const val REQ_CODE_5X2 = 10010
const val REQ_CODE_2X2 = 10020
/**
 * Extra keys that startAlarm uses for the IDs when the tag is "5x2" or "2x2".
 */
const val EXTRA_KEY_5X2_WIDGET_IDS = "extra_key_5x2_widget_ids"
const val EXTRA_KEY_2X2_WIDGET_IDS = "extra_key_2x2_widget_ids"

class AlarmHelper {


    companion object {

        /**
         * 启动Service 闹钟
         */
        fun startServiceAlarm(
            context: Context,
            action: String = "android.appwidget.action.APPWIDGET_UPDATE",
            appWidgetIds: IntArray,
            requestCode: Int = REQ_CODE_5X2,
            intervalMilli: Int = 60 * 1000,
            tag: String?
        ) {
            Log.i(
                "alarm",
                "-->alarm ${
                    SimpleDateFormat(
                        "MM-dd HH:mm:ss",
                        Locale.getDefault()
                    ).format(Date())
                } AlarmHelper tag:$tag action:$action appWidgetIds.size=${appWidgetIds.size},启动Alarm requestCode:$requestCode intervalMilli:$intervalMilli"
            )
            // Repeating alarm that starts the app's service for the action with the widget IDs;
            // the package makes the intent explicit, as a service start needs from Android 5.
            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            val mainIntent = Intent(action)
            mainIntent.setPackage(context.packageName)
            mainIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
            // A null or empty tag adds no type extra.
            if (!tag.isNullOrEmpty()) {
                mainIntent.putExtra(INTENT_EXTRA_KEY_TYPE_TAG, tag)
            }
            // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent with
            // these widget IDs.
            val pendingIntent =
                PendingIntent.getService(
                    context,
                    requestCode,
                    mainIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            //cancel 传递requestCode
            am.cancel(pendingIntent)

            // ELAPSED_REALTIME does not wake the device. The first run is 30 s after this call and
            // then every intervalMilli; with the default 60000 that is at 30 s, 90 s, 150 s and so
            // on.
            am.setRepeating(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 30 * 1000,
                intervalMilli.toLong(),
                pendingIntent
            )
        }

        /**
         * Builds an intent with only the action and no package, matching what startAlarm builds.
         * It therefore cancels the broadcast alarm set with the same action and request code. A
         * service alarm from startServiceAlarm is a different PendingIntent and is left running.
         */
        fun stopBroadcastAlarm(
            context: Context,
            action: String = "android.appwidget.action.APPWIDGET_UPDATE",
            requestCode: Int = REQ_CODE_5X2,
        ) {
            val mainIntent = Intent(action)
            val pendingIntent =
                PendingIntent.getBroadcast(
                    context,
                    requestCode,
                    mainIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            am.cancel(pendingIntent)
            IKLog.i("alarm", "-->alarm 手动取消了Broadcast Alarm")
        }

        /**
         * 启动Broadcast 闹钟
         */
        fun startAlarm(
            context: Context,
            action: String = "android.appwidget.action.APPWIDGET_UPDATE",
            appWidgetIds: IntArray,
            requestCode: Int = REQ_CODE_5X2,
            intervalMilli: Int = 60 * 1000,
            tag: String?
        ) {
            Log.i(
                "alarm",
                "-->alarm ${
                    SimpleDateFormat(
                        "MM-dd HH:mm:ss",
                        Locale.getDefault()
                    ).format(Date())
                } AlarmHelper tag:$tag action:$action appWidgetIds.size=${appWidgetIds.size},启动Alarm requestCode:$requestCode intervalMilli:$intervalMilli"
            )
            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager


            // No package is set, unlike the service alarm, so the stop method can rebuild an equal
            // intent from the action alone.
            val mainIntent = Intent(action)
            // The tag picks the extra key: "5x2" and "2x2" get their own keys, and any other tag,
            // null included, uses the standard app widget IDs extra.
            if (tag == "5x2") {
                mainIntent.putExtra(EXTRA_KEY_5X2_WIDGET_IDS, appWidgetIds)
            } else if (tag == "2x2") {
                mainIntent.putExtra(EXTRA_KEY_2X2_WIDGET_IDS, appWidgetIds)
            } else {
                mainIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
            }
            if (!tag.isNullOrEmpty()) {
                mainIntent.putExtra(INTENT_EXTRA_KEY_TYPE_TAG, tag)
            }


            val pendingIntent =
                PendingIntent.getBroadcast(
                    context,
                    requestCode,
                    mainIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            //cancel 传递requestCode
            am.cancel(pendingIntent)

            // First run comes 29 s after this call, then every intervalMilli.
            am.setRepeating(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 29 * 1000,
                intervalMilli.toLong(),
                pendingIntent
            )
        }
    }
}
