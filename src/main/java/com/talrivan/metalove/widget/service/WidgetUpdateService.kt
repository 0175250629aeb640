/*
 * Runs as a started service that refreshes the 5x2 widgets when sent the 5X2_UPDATE action.
 * onStartCommand keeps a cache of widget ids, taken from the intent extras or else from
 * AppWidgetIDRepo, can blank every cached widget, and then hands the ids to onUpdate. onUpdate
 * asks WidgetRepo for data per id and forwards each response to WidgetUIUtil.on5x2WidgetUIUpdate
 * for drawing. The cache lasts across start commands only while the service instance lives.
 */
package com.talrivan.metalove.widget.service

import android.app.Service
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.util.Log
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.talrivan.metalove.MainApplication
import com.talrivan.metalove.widget.AppWidgetIDRepo
import com.talrivan.metalove.widget.WidgetType
import com.talrivan.metalove.widget.WidgetUIUtil
import com.talrivan.metalove.widget.isNullOrEmpty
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

class WidgetUpdateService : Service() {
    /**
     * Replaced only by a non-empty EXTRA_APPWIDGET_IDS array or by the AppWidgetIDRepo lookup
     * below.
     */
    private var appWidget5x2Ids: IntArray? = null
    /**
     * Taken from the application object when the instance is built, not from the service itself;
     * onUpdate's parameter of the same name shadows it.
     */
    private val context: Context = MainApplication.getInstance().applicationContext

    /**
     * Returning null makes the service start-only; clients cannot bind to it.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        Log.d("alarm", "service onCreate()");
        super.onCreate()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val action = intent?.action
        Log.d("alarm", "service onStartCommand() action:$action");
        // Any other action, including a null intent, skips all work and falls through to the
        // START_STICKY return.
        if (action == "android.appwidget.action.5X2_UPDATE") {
            Log.d(
                "widget_ui",
                "-->debug My5x2BroadcastReceiver 收到了广播 action:${intent?.action} "
            );
            val extras = intent?.extras
            Log.d(
                "widget_ui",
                "Widget My5x2BroadcastReceiver extras:$extras"
            );
            if (extras != null) {
                if (extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_IDS)) {
                    val ids = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS)
                    // An empty or missing id array leaves the earlier cache in place rather than
                    // wiping it.
                    if (ids?.isNotEmpty() == true) {
                        //缓存下当前有的AppWidgetId
                        appWidget5x2Ids = ids
                    }
                }
                //收到清空标记时，把所有的小组件都清空
                if (extras.containsKey("EMPTY_KEY_CLEAR_ALL") &&
                    extras.getBoolean("EMPTY_KEY_CLEAR_ALL", false)
                ) {
                    // Blanking uses the cache as updated just above, so ids from this same intent
                    // are cleared too; e.g. ids [12, 15] with the flag set each get code -99 and
                    // an all-empty entity. Those ids still go to onUpdate below, so whether they
                    // are refilled depends on WidgetRepo's login check.
                    if (appWidget5x2Ids?.isNotEmpty() == true) {
                        for (id in appWidget5x2Ids!!) {
                            Log.d(
                                "widget_ui",
                                "-->${javaClass.simpleName} 清空小组件UI id:$id"
                            )
                            WidgetUIUtil.on5x2WidgetUIUpdate(
                                ResponseEntity(-99, "退出登录或者没有数据", WidgetDataEntity(null, 0, 0, 0,
                                    MoodEntity(0, "", null, null, null, null),
                                    LoveDiaryEntity(null, null, null, null, null, null, null)
                                )), context,
                                AppWidgetManager.getInstance(context), id
                            )
                        }
                    }
                }
            }
            // The alarm tag only feeds the log lines; it does not change which widgets are
            // updated.
            var alarm =
                extras != null && extras.containsKey("intent_extra_key_alarm_tag") && extras.getBoolean(
                    "intent_extra_key_alarm_tag",
                    false
                )
            val timeAlarm = SimpleDateFormat(
                "MM-dd HH:mm:ss",
                Locale.getDefault()
            ).format(Date())
            //没有缓存时直接获取当前的AppWidgetId
            if (appWidget5x2Ids.isNullOrEmpty()) {
                appWidget5x2Ids = AppWidgetIDRepo.fetchIntArrayWidgetIds(
                    WidgetType.Widget5x2
                )
                IKLog.i(
                    "alarm",
                    "-->alarm $timeAlarm alarmTag:$alarm My5x2BroadcastReceiver更新时，appWidgetIds为空，即时查询 结果size:${appWidget5x2Ids?.size}"
                )
            }
            Log.d(
                "widget_ui",
                "Widget 5x2 My5x2BroadcastReceiver appWidgetIds:$appWidget5x2Ids"
            );
            if (appWidget5x2Ids?.isNotEmpty() == true) {
                IKLog.i(
                    "alarm",
                    "-->alarm $timeAlarm alarmTag:$alarm My5x2BroadcastReceiver 手动调用onUpdate appWidgetIds:${
                        GsonBuilder().create().toJson(appWidget5x2Ids)
                    }"
                )
                // The cached ids go through unchanged, and onUpdate issues one request per id.
                onUpdate(context, AppWidgetManager.getInstance(context), appWidget5x2Ids!!)
            }
        }
        // The superclass result is discarded; START_STICKY asks the system to recreate the service
        // after it is killed, and the null intent that can then arrive fails the action check
        // above.
        super.onStartCommand(intent, flags, startId)
        return Service.START_STICKY
    }

    private fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            // Captured per id so the response log can be matched to the moment its request
            // started.
            val timeStart = SimpleDateFormat(
                "MM-dd HH:mm:ss",
                Locale.getDefault()
            ).format(Date())
            Log.d(
                "alarm",
                "-->开始位5x2Widget id:$appWidgetId 请求数据 time:$timeStart"
            );
            //数据请求
            WidgetRepo.reqWidgetData(
                appWidgetId.toString(),
                object : CallResponse<WidgetDataEntity> {
                    override fun onResponse(response: ResponseEntity<WidgetDataEntity>) {
                        Log.d(
                            "alarm",
                            "-->net 请求到了5x2数据 time:$timeStart  data: ${
                                GsonBuilder().create().toJson(response.data)
                            }"
                        );
                        // The appWidgetId captured from the loop routes this response to the
                        // widget that asked for it.
                        WidgetUIUtil.on5x2WidgetUIUpdate(response, context, appWidgetManager, appWidgetId)
                    }

                    override fun parseJson(json: String): ResponseEntity<WidgetDataEntity> {
                        // The anonymous TypeToken subclass keeps the generic
                        // ResponseEntity<WidgetDataEntity> type at runtime, which a plain class
                        // literal would lose to erasure.
                        return GsonBuilder().create()
                            .fromJson(
                                json,
                                object : TypeToken<ResponseEntity<WidgetDataEntity>>() {}.type
                            )
                    }
                })
        }
    }

}
