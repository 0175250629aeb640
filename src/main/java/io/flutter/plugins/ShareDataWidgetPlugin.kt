/*
 * Lets Flutter code drive the home-screen widgets over the "share_data_widget" channel. Each call
 * is answered from onMethodCall. "refresh" asks NetHelper to update the atom and then broadcasts
 * an update action to the 5x2 and 2x2 widgets. "clear" and "resetWidget" broadcast the same
 * actions with a clear-all flag, and only "clear" also cancels the repeating broadcast alarm. The
 * private startAlarm helper schedules such an alarm through AlarmManager, with a PendingIntent
 * keyed by request code.
 */
package io.flutter.plugins

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.util.Log
import androidx.annotation.NonNull
import com.talrivan.metalove.MainApplication
import com.talrivan.metalove.net.NetHelper
import com.talrivan.metalove.widget.AlarmHelper
import com.talrivan.metalove.widget.AppWidgetIDRepo
import com.talrivan.metalove.widget.REQ_CODE_5X2
import com.talrivan.metalove.widget.WidgetType
import com.quavatro.ingkee.logger.IKLog
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ShareDataWidgetPlugin() :
    FlutterPlugin,
    MethodChannel.MethodCallHandler {

    companion object {
        /**
         * MethodChannel routes messages by this exact name, so the Dart side must open a channel
         * with the same string.
         */
        const val NAME = "share_data_widget"
    }

    private var mFlutterPluginBinding: FlutterPlugin.FlutterPluginBinding? = null

    private var shareDataChannel: MethodChannel? = null

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        mFlutterPluginBinding = flutterPluginBinding
        shareDataChannel = MethodChannel(flutterPluginBinding.binaryMessenger, NAME);
        shareDataChannel?.setMethodCallHandler(this);
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        shareDataChannel?.setMethodCallHandler(null)
    }

    override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: MethodChannel.Result) {
        val method = call.method
        Log.d("debug", "Android调用了方法:${method}")
        when (method) {
            "set" -> {

            }
            "clear" -> {
                // 清除掉Widget的展示的数据
                val intentList = listOf(
                    "com.linexi.metalove.5X2UPDATE",
                    "com.linexi.metalove.2X2UPDATE"
                )
                // Both widget sizes get the same broadcast flagged with EMPTY_KEY_CLEAR_ALL. The
                // repeating alarm is then cancelled using request code REQ_CODE_5X2, which is
                // startAlarm's default.
                intentList.forEach { action ->
                    val intent = Intent(action)
                    // This boolean extra is what sets a clearing broadcast apart from the plain
                    // one sent by "refresh", which uses the same two actions.
                    intent.putExtra("EMPTY_KEY_CLEAR_ALL", true)
                    // An action containing "5X2" targets the Widget5x2 ids, and any other action
                    // targets the Widget2x2 ids, so each broadcast carries only the ids of its own
                    // size.
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetIDRepo.fetchIntArrayWidgetIds(if (action.contains("5X2")) WidgetType.Widget5x2 else WidgetType.Widget2x2))
                    MainApplication.getInstance().applicationContext.sendBroadcast(intent)
                }
                // 取消Alarm广播
                AlarmHelper.stopBroadcastAlarm(
                    MainApplication.getInstance().applicationContext,
                    "android.appwidget.action.APPWIDGET_UPDATE",
                    REQ_CODE_5X2
                )
            }
            "refresh" -> {
                // The atom update is requested before the widgets are told to update.
                NetHelper.checkAndUpdateAtom()
                // widget情况
                val sizeList = listOf(
                    Pair(WidgetType.Widget5x2, "com.linexi.metalove.5X2UPDATE"),
                    Pair(WidgetType.Widget2x2, "com.linexi.metalove.2X2UPDATE")
                )
                sizeList.forEach {
                    val widgetType = it.first
                    val action = it.second
                    // Ids are fetched separately for each size, so the 5x2 action is never sent
                    // with 2x2 ids.
                    val widgetIds = AppWidgetIDRepo.fetchIntArrayWidgetIds(widgetType)
                    val intent = Intent(action)
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds)
                    MainApplication.getInstance().applicationContext.sendBroadcast(intent)
                }
            }
            "intervalUpdate" -> {
                IKLog.i("alarm", "收到原生方法intervalUpdate调用")
            }
            "resetWidget" -> {
                // 清除掉Widget的展示的数据
                val intentList = listOf(
                    "com.linexi.metalove.5X2UPDATE",
                    "com.linexi.metalove.2X2UPDATE"
                )
                // This sends the same clearing broadcasts as "clear" but does not cancel the
                // alarm, so scheduled updates keep arriving.
                intentList.forEach { action ->
                    val intent = Intent(action)
                    intent.putExtra("EMPTY_KEY_CLEAR_ALL", true)
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetIDRepo.fetchIntArrayWidgetIds(if (action.contains("5X2")) WidgetType.Widget5x2 else WidgetType.Widget2x2))
                    MainApplication.getInstance().applicationContext.sendBroadcast(intent)
                }
            }
            else -> {
                result.notImplemented()
                // Returning skips success(null), so unknown methods are answered only with
                // notImplemented.
                return
            }
        }
        result.success(null)
    }

    private fun startAlarm(
        context: Context,
        action: String,
        appWidgetIds: IntArray,
        requestCode: Int = REQ_CODE_5X2,
        intervalMilli: Int = 60 * 1000
    ) {
        IKLog.i(
            "alarm",
            "-->alarm ${SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault()).format(Date())} ShareDataWidgetPlugin appWidgetIds.size=${appWidgetIds.size},先启动Alarm action:${action} requestCode:${requestCode} intervalMilli:${intervalMilli}"
        )
        // The first delivery is 10 s after now on the elapsed-realtime clock, and later ones
        // follow every intervalMilli. For example, with elapsedRealtime at 500000 and the default
        // interval, broadcasts fire at about 510000, 570000, 630000 and so on.
        val triggerAtMillis = SystemClock.elapsedRealtime() + 10 * 1000
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(action)
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
        // This extra marks the broadcast as coming from the alarm, so a receiver can tell it apart
        // from the direct broadcasts above.
        intent.putExtra("intent_extra_key_alarm_tag", true)
        // PendingIntents match on request code plus the intent's action, not its extras. A second
        // call with the same code and action therefore reuses this entry, and FLAG_UPDATE_CURRENT
        // swaps in the new widget ids.
        val alarmIntent = PendingIntent.getBroadcast(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // Cancelling first drops any earlier schedule for the same PendingIntent before the new
        // timing is set.
        alarmManager.cancel(alarmIntent)
        // ELAPSED_REALTIME does not wake the device, so a broadcast due during sleep is delivered
        // once the device wakes.
        alarmManager.setRepeating(
            AlarmManager.ELAPSED_REALTIME,
            triggerAtMillis,
            intervalMilli.toLong(),
            alarmIntent
        )
    }

}
