/*
 * Refreshes 5x2 home-screen widgets when a broadcast arrives, or blanks them. onReceive first
 * looks for widget ids in the standard extra. With a true EMPTY_KEY flag and ids present, it
 * paints each widget from a placeholder response and stops. Otherwise it falls back to the 5x2 ids
 * held by AppWidgetIDRepo and passes them to onUpdate. onUpdate asks WidgetRepo for data per id
 * and renders each answer through WidgetUIUtil.
 */
package com.talrivan.metalove.widget

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.talrivan.metalove.widget.model.CallResponse
import com.talrivan.metalove.widget.model.LoveDiaryEntity
import com.talrivan.metalove.widget.model.MoodEntity
import com.talrivan.metalove.widget.model.ResponseEntity
import com.talrivan.metalove.widget.model.WidgetDataEntity
import com.talrivan.metalove.widget.model.repo.WidgetRepo
import com.quavatro.ingkee.logger.IKLog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Tag value that MyAppWidgetProvider compares against the type extra and passes to
 * AlarmHelper.startAlarm, marking alarm intents as belonging to the 5x2 widget.
 */
const val INTENT_TAG_5X2 = "5x2"

class My5x2BroadcastReceiver : BroadcastReceiver() {

    companion object {
        /**
         * Key of a boolean extra; only a true value together with a non-empty id array triggers
         * the placeholder render.
         */
        const val EMPTY_KEY = "EMPTY_KEY_CLEAR_ALL"
    }


    override fun onReceive(context: Context?, intent: Intent?) {
        Log.d("widget_ui", "-->debug My5x2BroadcastReceiver 收到了广播 action:${intent?.action} ")
        val extras = intent?.extras
        Log.d("widget_ui", "Widget My5x2BroadcastReceiver extras:${extras}")
        var appwidgetIds: IntArray? = null
        if (extras != null) {
            // Ids are read only from the standard extra; an absent key leaves null, which later
            // sends control to the repo lookup.
            if (extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_IDS)) {
                appwidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS)
            }
            if (extras.containsKey(EMPTY_KEY)) {
                val clear = extras.getBoolean(EMPTY_KEY, false)
                // A true flag without ids clears nothing: control falls through to the normal
                // refresh below, which then fetches data for the stored ids.
                if (clear && appwidgetIds != null && appwidgetIds.isNotEmpty()) {
                    // Logged out or no data: render every widget with an empty placeholder entity
                    appwidgetIds.forEach {
                        Log.d(
                            "widget_ui",
                            "-->${javaClass.simpleName} 清空小组件UI id:$it"
                        )
                        // The renderer receives the -99 code, zeroed counts, empty mood text and
                        // an all-null diary entity in place of server data.
                        WidgetUIUtil.on5x2WidgetUIUpdate(
                            ResponseEntity(
                                dmError = -99,
                                errorMSg = "退出登录或者没有数据",
                                data = WidgetDataEntity(
                                    null, 0, 0, 0,
                                    MoodEntity(0, "", null, null, null, null),
                                    LoveDiaryEntity(null, null, null, null, null, null, null)
                                )
                            ), context!!, AppWidgetManager.getInstance(context), it
                        )
                    }
                    // Returning here skips the network refresh, so this broadcast does not
                    // repopulate the widgets it just cleared.
                    return
                }
            }
        }
        // Read only for the log lines below; it does not change the refresh path.
        var justForAlarmTag = false
        if (extras != null) {
            if (extras.containsKey("intent_extra_key_alarm_tag")) {
                justForAlarmTag = extras.getBoolean("intent_extra_key_alarm_tag", false)
            }
        }
        val dateTime = SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault())
            .format(Date())
        // When neither the broadcast nor the repo yields any ids, the check below fails and
        // nothing is refreshed.
        if (appwidgetIds == null || appwidgetIds.isEmpty()) {
            appwidgetIds = AppWidgetIDRepo.fetchIntArrayWidgetIds(WidgetType.Widget5x2)
            IKLog.i("alarm", "-->alarm $dateTime alarmTag:$justForAlarmTag My5x2BroadcastReceiver更新时，appWidgetIds为空，即时查询 结果size:${appwidgetIds?.size}")
        }
        Log.d("widget_ui", "Widget 5x2 My5x2BroadcastReceiver appWidgetIds:$appwidgetIds")
        if (appwidgetIds != null && appwidgetIds.isNotEmpty()) {

            IKLog.i(
                "alarm",
                "-->alarm $dateTime alarmTag:$justForAlarmTag My5x2BroadcastReceiver 手动调用onUpdate appWidgetIds:${GsonBuilder().create().toJson(appwidgetIds)}"
            )
            val appWidgetManager = AppWidgetManager.getInstance(context!!)
            onUpdate(context, appWidgetManager, appwidgetIds)
        }
    }

    /**
     * Issues one WidgetRepo request per id, and each callback captures its own appWidgetId. A
     * reply is therefore drawn onto the widget that asked for it, whatever order the replies
     * arrive in.
     */
    private fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        for (appWidgetId in appWidgetIds) {
            WidgetRepo.reqWidgetData(appWidgetId.toString(),
                object : CallResponse<WidgetDataEntity> {
                    // The TypeToken carries the full generic type so that Gson builds data as a
                    // WidgetDataEntity; with only the raw class, the nested object would come back
                    // as a map.
                    override fun parseJson(json: String): ResponseEntity<WidgetDataEntity> {
                        return GsonBuilder().create()
                            .fromJson<ResponseEntity<WidgetDataEntity>>(
                                json,
                                object :
                                    TypeToken<ResponseEntity<WidgetDataEntity>?>() {}.type
                            )
                    }

                    // Any response, including one carrying an error code, goes straight to the
                    // renderer without filtering.
                    override fun onResponse(response: ResponseEntity<WidgetDataEntity>) {
                        WidgetUIUtil.on5x2WidgetUIUpdate(
                            response,
                            context,
                            appWidgetManager,
                            appWidgetId
                        )
                    }
                })
        }
    }
}
