/*
 * Gates and sends the widget's network calls. reqWidgetData first checks that the map from
 * NetHelper.queryAtom() holds a non-empty uid, and only then queues a GET on
 * AppExecutors.networkIO whose result reaches the caller's CallResponse; otherwise it only logs.
 * reportWidgetStatus maps widget lifecycle actions to a status code and posts it with a callback
 * that discards the reply. All members live in the companion object, so callers use them without
 * creating a WidgetRepo.
 */
package com.talrivan.metalove.widget.model.repo

import android.appwidget.AppWidgetManager
import com.google.gson.GsonBuilder
import com.talrivan.metalove.net.NetHelper
import com.talrivan.metalove.widget.model.AppExecutors
import com.talrivan.metalove.widget.model.CallResponse
import com.talrivan.metalove.widget.model.ResponseEntity
import com.talrivan.metalove.widget.model.WidgetDataEntity
import com.quavatro.ingkee.logger.IKLog
import java.util.concurrent.atomic.AtomicInteger

class WidgetRepo {

    companion object {

        val reqTime = AtomicInteger(20)

        /**
         * 获取到了AppWidgetId 开始请求数据，调用自己的后台，展示数据
         * @param desktop_widget String
         * @param callResponse CallResponse<WidgetDataEntity>
         */
        fun reqWidgetData(
            desktop_widget: String,
            callResponse: CallResponse<WidgetDataEntity>
        ) {
            // Without a usable uid no request is made and callResponse is never invoked, so the
            // widget keeps whatever it last showed.
            if (checkLogin()) {
                IKLog.i(
                    "net",
                    "已经登录，直接请求数据 atom:${GsonBuilder().create().toJson(NetHelper.queryAtom())}"
                )
                // The GET runs on the networkIO executor, so this method returns at once;
                // desktop_widget carries the widget id as a string, e.g. "12".
                AppExecutors.networkIO.execute {
                    NetHelper.httpGet(
                        "ML_V1_USER_WIDGET_DIARY_DATA",
                        mapOf(Pair("desktop_widget", desktop_widget)),
                        callResponse,
                        null
                    )
                }
            } else {
                IKLog.i("net", "未同步到登录状态，无法请求数据")
            }
        }

        /**
         * 同步登陆状态，如果本地存在uid，则认为登陆了
         * @return Boolean
         */
        private fun checkLogin(): Boolean {
            // A uid key mapped to null or an empty value still counts as logged out; only a
            // non-empty value passes.
            val queryAtom = NetHelper.queryAtom()
            val result = queryAtom.containsKey("uid")
            if (result) {
                val uid = queryAtom["uid"]
                if (!uid.isNullOrEmpty()) return true
            }
            return false
        }

        /**
         * 上报widget状态
         */
        fun reportWidgetStatus(action: String?, widgetId: Int) {
            // OPTIONS_CHANGED posts status 1 and DELETED posts status 2, each with the id as a
            // string; e.g. DELETED for id 7 sends status 2 with widget_id "7". Any other action
            // sends nothing from this chain. Unlike reqWidgetData, these posts are issued on the
            // caller's thread with no login check.
            if (AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED == action) {
                NetHelper.httpPost(
                    "ML_V1_USER_WIDGET_INSTALL_SYNC",
                    mapOf<String, Any>(
                        Pair("status", 1),
                        Pair("widget_id", widgetId.toString())
                    ),
                    object : CallResponse<String> {
                        override fun onResponse(response: ResponseEntity<String>) {
                        }

                        // The reply body is ignored: parseJson returns a fixed ResponseEntity and
                        // onResponse does nothing, so the sync is fire-and-forget.
                        override fun parseJson(json: String): ResponseEntity<String> {
                            return ResponseEntity(0, "", "")
                        }
                    },
                    null
                )
            } else if (AppWidgetManager.ACTION_APPWIDGET_DELETED == action) {
                NetHelper.httpPost(
                    "ML_V1_USER_WIDGET_INSTALL_SYNC",
                    mapOf<String, Any>(
                        Pair("status", 2),
                        Pair("widget_id", widgetId.toString())
                    ),
                    object : CallResponse<String> {
                        override fun onResponse(response: ResponseEntity<String>) {

                        }

                        override fun parseJson(json: String): ResponseEntity<String> {
                            return ResponseEntity(0, "", "")
                        }
                    },
                    null
                )
            }
            // This check stands apart from the chain above but only matches DISABLED, so at most
            // one post goes out per call; it fires only when the id passed is 0, sending status 2
            // with widget_id "0".
            if (widgetId == 0 && AppWidgetManager.ACTION_APPWIDGET_DISABLED == action) {
                NetHelper.httpPost(
                    "ML_V1_USER_WIDGET_INSTALL_SYNC",
                    mapOf<String, Any>(
                        Pair("status", 2),
                        Pair("widget_id", widgetId.toString())
                    ),
                    object : CallResponse<String> {
                        override fun onResponse(response: ResponseEntity<String>) {

                        }

                        override fun parseJson(json: String): ResponseEntity<String> {
                            return ResponseEntity(0, "", "")
                        }
                    },
                    null
                )
            }
        }

    }
}
