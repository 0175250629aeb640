/*
 * Home-screen provider for the 5x2 widget that keeps the stored 5x2 id list in step with the
 * launcher and drives data refreshes. onReceive runs first for every broadcast. It maps tagged
 * alarm intents onto the standard id extra, re-arms the refresh alarm and reports status on update
 * actions, and queues a status report for every action. It then lets the base class dispatch to
 * the other callbacks. onUpdate replaces the stored ids and fetches fresh data per widget,
 * onDeleted drops single ids, and onDisabled clears the list and can cancel the alarm.
 */
package com.talrivan.metalove.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.talrivan.metalove.MainApplication
import com.talrivan.metalove.widget.model.AppExecutors
import com.talrivan.metalove.widget.model.CallResponse
import com.talrivan.metalove.widget.model.ResponseEntity
import com.talrivan.metalove.widget.model.WidgetDataEntity
import com.talrivan.metalove.widget.model.repo.WidgetRepo
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MyAppWidgetProvider : AppWidgetProvider() {
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        // An empty array leaves the stored list untouched. Otherwise the list is cleared first, so
        // ids the launcher no longer reports do not linger, and is then refilled from this call.
        if (appWidgetIds.size > 0) {
            AppWidgetIDRepo.clear(WidgetType.Widget5x2)
            AppWidgetIDRepo.checkAndUpdateWidgetIds(WidgetType.Widget5x2, appWidgetIds)
        }
        for (appWidgetId in appWidgetIds) {
            // The timestamp is taken per widget at request time and reused in the response log, so
            // the request and reply log lines can be paired.
            val dateTime = SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault())
                .format(Date())
            Log.d(
                "alarm",
                "-->开始位5x2Widget id:$appWidgetId 请求数据 time:$dateTime"
            )
                // One request per id; the callback closes over appWidgetId, so each reply updates
                // its own widget.
                WidgetRepo.reqWidgetData(appWidgetId.toString(),
                    object : CallResponse<WidgetDataEntity> {
                        override fun parseJson(json: String): ResponseEntity<WidgetDataEntity> {
                            // Same generic TypeToken parse as in My5x2BroadcastReceiver, keeping
                            // data typed as WidgetDataEntity instead of a map.
                            return GsonBuilder().create()
                                .fromJson<ResponseEntity<WidgetDataEntity>>(
                                    json,
                                    object :
                                        TypeToken<ResponseEntity<WidgetDataEntity>?>() {}.type
                                )
                        }

                        override fun onResponse(response: ResponseEntity<WidgetDataEntity>) {
                            Log.d(
                                "alarm",
                                "-->net 请求到了5x2数据 time:${dateTime}  data: ${
                                    GsonBuilder().create()
                                        .toJson(response.data)
                                }"
                            )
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

    private val SERVICE_INTENT = Intent("android.appwidget.action.5X2_UPDATE")
    override fun onEnabled(context: Context?) {
        super.onEnabled(context)
        Log.d("widget_ui", "Widget 5x2 onEnabled")
    }

    override fun onDisabled(context: Context?) {
        super.onDisabled(context)
        Log.d("widget_ui", "Widget 5x2 onDisabled")
        // Cleared unconditionally, because the framework calls onDisabled only when the last 5x2
        // instance is removed.
        AppWidgetIDRepo.clear(WidgetType.Widget5x2)
        // The refresh alarm is shared, so it is only cancelled once no 2x2 widget ids are stored
        // either. Request code REQ_CODE_5X2 matches the one used when the alarm is started in onReceive.
        if (AppWidgetIDRepo.fetchLocalWidgetIds(WidgetType.Widget2x2).isEmpty()) {
            Log.i("alarm", "-->alarm 没有小组件，停止发送alarm")
            // The application context is used here instead of the nullable context this callback
            // receives.
            val appContext = MainApplication.getInstance().getApplicationContext();

            AlarmHelper.stopBroadcastAlarm(
                appContext,
                AppWidgetManager.ACTION_APPWIDGET_UPDATE,
                REQ_CODE_5X2
            )
            //取消定时器
        }
    }

    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
        Log.d(
            "widget_ui",
            "Widget 5x2 onDeleted:${GsonBuilder().create().toJson(appWidgetIds)}"
        )
        // A null or empty array is ignored; each listed id is removed on its own, leaving other
        // stored 5x2 ids intact.
        appWidgetIds?.let { ids ->
            if (ids.isNotEmpty()) {
                ids.forEach { id ->
                    AppWidgetIDRepo.removeWidgetId(WidgetType.Widget5x2, id)
                }
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        val action: String = intent?.action ?: ""
        Log.d("alarm", "My5x2BroadcastReceiver接收到action:${action}")

        var appWidgetIds: IntArray? = null
        val extra = intent?.extras
        // Alarm intents carry their ids under a private key. For update actions, copying them into
        // EXTRA_APPWIDGET_IDS on the intent lets the base AppWidgetProvider.onReceive, called at
        // the end, hand them to onUpdate.
        if (extra != null && extra.containsKey("intent_extra_key_type_tag") && extra.getString("intent_extra_key_type_tag") == INTENT_TAG_5X2) {
            intent.getIntArrayExtra("extra_key_5x2_widget_ids")?.let {
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, it)
            }

        }
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE == action) {
            // Null when the broadcast carries no id array; then no alarm is armed and an empty
            // array goes to the repo.
            appWidgetIds = extra?.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS)
            context?.let { ctxt ->
                appWidgetIds?.let {
                    // Each update re-arms the alarm with the same ids, REQ_CODE_5X2 and the 5x2 tag
                    // checked above, so later alarms come back through this path.
                    AlarmHelper.startAlarm(
                        ctxt,
                        AppWidgetManager.ACTION_APPWIDGET_UPDATE,
                        it,
                        REQ_CODE_5X2,
                        tag = INTENT_TAG_5X2
                    )
                }
            }
            // Hands the received ids to AppWidgetIDRepo for the stored 5x2 list, substituting an
            // empty array for null.
            AppWidgetIDRepo.checkAndUpdateWidgetIds(WidgetType.Widget5x2, appWidgetIds ?: IntArray(0))
            Log.d(
                "widget_ui",
                "Widget 5x2 onReceive action:${action} appWidgetIds:${
                    GsonBuilder().create().toJson(appWidgetIds)
                }"
            )
            appWidgetIds?.let { ids ->
                if (ids.isNotEmpty()) {
                    ids.forEach {
                        // Update actions are reported once per id here, called directly rather
                        // than through AppExecutors, on top of the queued report below.
                        WidgetRepo.reportWidgetStatus(action, it)
                    }
                }
            }
        }
        // A placed widget (options changed) and a deleted one carry its id; disabled, the last one's removal, none (0).
        val reportedId = intent?.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0) ?: 0
        // Runs for every action on the network executor, so update broadcasts are also reported a
        // second time with reportedId.
        AppExecutors.networkIO.execute { WidgetRepo.reportWidgetStatus(action, reportedId) }
        // Called last so that the id copy and alarm handling above are done before the base class
        // dispatches onUpdate, onDeleted, onDisabled or onAppWidgetOptionsChanged.
        super.onReceive(context, intent)
    }

    override fun onRestored(context: Context?, oldWidgetIds: IntArray?, newWidgetIds: IntArray?) {
        super.onRestored(context, oldWidgetIds, newWidgetIds)
        Log.d("widget_ui", "Widget 5x2 onRestored")
    }

    override fun onAppWidgetOptionsChanged(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetId: Int,
        newOptions: Bundle?
    ) {
        // Only logs; a size or options change does not trigger a re-render here.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)

        Log.d("widget_ui", "Widget 5x2 onAppWidgetOptionsChanged")
    }
}
