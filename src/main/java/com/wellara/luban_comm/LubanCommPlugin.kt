/*
 * Connects a Flutter app to the LuBanComm connection library. The method channel "luban_comm"
 * sends each Dart call to a handler that calls the library and replies once. Three event channels
 * carry incoming connection messages, pass-through pushes and notification pushes back to Dart.
 * Library callbacks and push listeners post their work to the main looper before touching a Result
 * or an EventSink. Each Result that has been answered is kept as a weak reference so that a later
 * reply to it is skipped. onAttachedToEngine registers the listeners with LuBanComm, and
 * onDetachedFromEngine removes them and clears the sinks.
 */
package com.wellara.luban_comm

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import androidx.core.app.NotificationManagerCompat

import com.wellara.luban.comm.api.LuBanComm
import com.wellara.luban.comm.conn.core.constant.Cmd
import com.wellara.luban.comm.conn.core.msgcenter.MsgObserver
import com.wellara.luban.comm.conn.extend.send.Msg
import com.wellara.luban.comm.push.PushListener
import com.quavatro.ingkee.logger.IKLog

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.EventChannel.EventSink
import io.flutter.plugin.common.EventChannel.StreamHandler
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar

import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

import org.json.JSONObject

class LubanCommPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {

    /**
     * Holds a weak reference to each Result that has been answered, and hasInvoke scans it before
     * any reply. A cleared reference returns null from get(), so it never matches a live Result.
     * The copy-on-write list iterates over a snapshot, so adding an entry during a scan cannot
     * throw ConcurrentModificationException.
     */
    private val resultList: CopyOnWriteArrayList<WeakReference<Result>> = CopyOnWriteArrayList()
    /**
     * Weak reference to the application context. getContext returns null after
     * onDetachedFromEngine sets this to null, and configNotificationChannel then creates no
     * channels.
     */
    private var contextRef: WeakReference<Context?>? = null

    /**
     * Each sink is set in its stream's onListen and cleared in onCancel or on detach. While a sink
     * is null, events for it are dropped rather than queued.
     */
    private var messageReceiveEventSink: EventSink? = null
    private var notificationEventSink: EventSink? = null
    private var passThroughEventSink: EventSink? = null

    /**
     * Handler on the main looper. Library callbacks may arrive on other threads, and Flutter
     * requires Result and EventSink calls on the platform main thread.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    /// 接受到的消息
    private var messageReceiveEventChannel: EventChannel? = null

    /** The listeners this plugin adds to LuBanComm on attach; removed on detach. */
    private var msgListener: MsgObserver? = null
    private var pushListener: PushListener? = null

    companion object {

        private const val TAG : String = "LubanCommPlugin"

        @JvmStatic
        fun registerWith(registrar: Registrar) {

            // The legacy registration path wires only the method channel to a new instance. It
            // sets up no event channels, no context and no LuBanComm listeners.
            val channel = MethodChannel(registrar.messenger(), "luban_comm")
            channel.setMethodCallHandler(LubanCommPlugin())
        }
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {

        // The context is stored before any call can arrive, because configNotificationChannel
        // reads it through getContext.
        contextRef = WeakReference(flutterPluginBinding.applicationContext)
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "luban_comm")
        channel.setMethodCallHandler(this)
        createConnMsgChannel(flutterPluginBinding)
        createNotifyMsgChannel(flutterPluginBinding)
        // Made here so that it keeps the notification pushes coming before Dart listens.
        InkePushManager.getInstance()
    }

    /**
     * Sets up two push streams. Every onReceive push goes to the pass-through sink. A
     * dispatchNotificationMsg push goes to the notification sink only while the established flag
     * is set and a sink exists.
     */
    private fun createNotifyMsgChannel(flutterPluginBinding: FlutterPluginBinding) {
        val passChannel = EventChannel(flutterPluginBinding.binaryMessenger, "inke_push_channel_passthrough")
        passChannel.setStreamHandler(object : StreamHandler {
            override fun onListen(arguments: Any?, events: EventSink) {
                passThroughEventSink = events
            }

            override fun onCancel(arguments: Any?) {
                passThroughEventSink = null

            }
        })

        val notificationChannel = EventChannel(flutterPluginBinding.binaryMessenger, "inke_push_channel_notification")

        notificationChannel.setStreamHandler(object : StreamHandler {
            override fun onListen(arguments: Any?, events: EventSink) {
                // 当 flutter 通道初始化完成时调用
                InkePushManager.getInstance().notiMsgChannelEstablished = true
                notificationEventSink = events
                // Flushes whatever InkePushManager holds in cacheMsg, in list order, to the new
                // listener. Clearing the list afterwards keeps a later onListen from sending the
                // same messages again.
                val cacheMsg = InkePushManager.getInstance().cacheMsg
                for (json in cacheMsg) {
                    events.success(json.toString())
                }
                cacheMsg.clear()
            }

            override fun onCancel(arguments: Any?) {
                notificationEventSink = null
                // Clearing the flag makes dispatchNotificationMsg drop notification pushes until
                // Dart listens again.
                InkePushManager.getInstance().notiMsgChannelEstablished = false
            }
        })

        pushListener = object : PushListener {
                override fun onReceive(context: Context, channelType: Int, msg: JSONObject) {
                    // The sink is read when the posted task runs on the main thread. If no one is
                    // listening at that moment, the push is lost.
                    mHandler.post {
                        passThroughEventSink?.success(msg.toString())
                    }
                }

                override fun dispatchNotificationMsg(context: Context, channelType: Int, msg: JSONObject): Boolean {
                    mHandler.post {
                        // The flag and the sink are both checked at delivery time. A task posted
                        // before onCancel or detach therefore finds them cleared and does nothing.
                        if (InkePushManager.getInstance().isNotiMsgChannelEstablished && notificationEventSink != null) {
                            notificationEventSink!!.success(msg.toString())
                        }
                    }
                    // Returns false every time, whether or not the message reached Dart.
                    return false
                }

                // Notification links reported here are ignored.
                override fun onNotification(context: Context, channelType: Int, link: String) {
                }

            }
        // The listener stays registered with LuBanComm until onDetachedFromEngine unregisters it.
        LuBanComm.getInstance().registerPushListener(pushListener)
    }

    /**
     * Reads no arguments and answers an empty string the first time a given Result is seen.
     */
    private fun config(call: MethodCall, result: Result) {
        if (!hasInvoke(result)) {
            addResult(result)
            result.success("")
        }
    }


    private fun configNotificationChannel(call: MethodCall, result: Result) {

        // Entries that are not maps are skipped. A missing string key becomes "", which
        // createNotificationChannel rejects with a log entry, so that entry creates nothing. A
        // missing importance falls back to IMPORTANCE_DEFAULT.
        val channels = call.argument<List<Any>>("channels")
        channels?.let {
            for (channelsItem in channels) {
                if (channelsItem is Map<*, *>) {
                    val groupId = channelsItem["groupId"] as String? ?: ""
                    val groupName = channelsItem["groupName"] as String? ?: ""
                    val channelId = channelsItem["channelId"] as String? ?: ""
                    val channelName = channelsItem["channelName"] as String? ?: ""
                    var importance = channelsItem["importance"] as Int? ?: NotificationManager.IMPORTANCE_DEFAULT
                    // flutter 传入的 importance 为6 时, 映射为 -1000
                    if (importance == 6) {
                        importance = NotificationManager.IMPORTANCE_UNSPECIFIED
                    }
                    // After detach there is no context, and the entry is skipped without any reply
                    // change.
                    getContext()?.apply {
                        createNotificationChannel(this, groupId, groupName, channelId, channelName, importance)
                    }
                }
            }
        }
        // Answers "" whatever number of channels was created, and without the hasInvoke guard.
        result.success("")
    }

    /**
     * Does a linear scan that compares with ==. Its cost grows with the number of entries stored
     * in resultList.
     */
    private fun hasInvoke(result: Result) :Boolean {
        for (reference in resultList) {
            if (result == reference.get()) {
                return true
            }
        }
        return false
    }

    private fun addResult(result: Result) {
        resultList.add(WeakReference<Result>(result))
    }

    /**
     * Forwards every message from LuBanComm's message listener, as its toString() text, to the
     * Dart stream inkeconnection receive channel while a listener exists.
     */
    private fun createConnMsgChannel(flutterPluginBinding: FlutterPluginBinding) {

        messageReceiveEventChannel = EventChannel(flutterPluginBinding.binaryMessenger, "inke_connection_receive_message_channel")
        messageReceiveEventChannel!!.setStreamHandler(object : StreamHandler {
            override fun onListen(arguments: Any?, events: EventSink) {
                messageReceiveEventSink = events
            }

            override fun onCancel(arguments: Any?) {
                messageReceiveEventSink = null
            }
        })

        // The listener is kept in a field so that onDetachedFromEngine can remove this same
        // instance.
        msgListener = MsgObserver { msg ->
            mHandler.post {
                if (messageReceiveEventSink != null)
                    messageReceiveEventSink!!.success(msg.toString())
            }
        }
        LuBanComm.getInstance().addMsgListener(msgListener)
    }

    /**
     * Routes by method name. An unknown name gets notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "refreshConfigUrl" -> {
                refreshConfigUrl(call, result)
            }
            "config" -> {
                config(call, result)
            }
            "clearCache" -> {
                clearCache(call, result)
            }
            "syncHistory" -> {
                syncHistory(call, result)
            }
            "stop" -> {
                stop(call, result)
            }
            "configNotificationChannels" -> {
                configNotificationChannel(call, result)
            }
            "start" -> {
                start(call, result)
            }
            "isAvailable" -> {
                isAvailable(call, result)
            }
            "subscribe" -> {
                subscribe(call, result)
            }
            "unsubscribe" -> {
                unsubscribe(call, result)
            }
            "sendMessage" -> {
                sendMessage(call, result)
            }
            "refreshAtomInfo" -> {
                refreshAtomInfo(call, result)
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    /**
     * Replies with the library's current isAvailable value synchronously.
     */
    private fun isAvailable(call: MethodCall, result: Result) {
        if (!hasInvoke(result)) {
            result.success(LuBanComm.getInstance().isAvailable)
            addResult(result)
        }
    }

    /**
     * Replies true only when a non-empty configUrl was passed on to the library. For example,
     * {"configUrl": ""} replies false and does not call the library. No arguments at all also
     * replies false.
     */
    private fun refreshConfigUrl(call: MethodCall, result: Result) {
        if (call.arguments != null) {
            val configUrl = call.argument<String>("configUrl")
            if (!TextUtils.isEmpty(configUrl)) {
                LuBanComm.getInstance().refreshConfigUrl(configUrl)
                if (!hasInvoke(result)) {
                    result.success(true)
                    addResult(result)
                }
            } else if (!hasInvoke(result)) {
                result.success(false)
                addResult(result)
            }
        } else if (!hasInvoke(result)) {
            result.success(false)
            addResult(result)
        }
    }

    /**
     * Parses uid with toLong and replies with a generateJson string once the library calls back.
     * The -1 validation errors are also posted to the main handler, so every reply from this
     * method runs in a later main-thread task.
     */
    private fun start(call: MethodCall, result: Result) {
        if (call.arguments != null) {
            val uid: String? = call.argument<String>("uid")
            if (uid != null) {
                LuBanComm.getInstance().start(uid.toLong()) { errorCode, message, response ->
                    mHandler.post {
                        if (!hasInvoke(result)) {
                            result.success(generateJson(errorCode, message, response).toString())
                            addResult(result)
                        }
                    }
                }
            } else {
                mHandler.post {
                    if (!hasInvoke(result)) {
                        // Example reply: generateJson(-1, msg, null) gives
                        // {"errcode":-1,"message":msg}. JSONObject.put with a null value removes
                        // the key, so responseMap is absent.
                        result.success(generateJson(-1, "uid 不合法", null).toString())
                        addResult(result)
                    }
                }
            }
        } else {
            mHandler.post {
                if (!hasInvoke(result)) {
                    result.success(generateJson(-1, "参数不能为空", null).toString())
                    addResult(result)
                }
            }
        }
    }

    private fun stop(call: MethodCall, result: Result) {
        var unRgister = false
        // unbindpush defaults to false when there are no arguments or the key is missing.
        if (call.arguments != null && call.argument<Boolean>("unbindpush") != null) {
            unRgister = call.argument<Boolean>("unbindpush")!!
        }
        LuBanComm.getInstance().stop(unRgister) { errorCode, message, response ->
            mHandler.post {
                if (!hasInvoke(result)) {
                    result.success(generateJson(errorCode, message, response).toString())
                    addResult(result)
                }
            }
        }
    }

    /**
     * Wraps messageMap in a Cmd.COMMON message with 3 retries, a 5-second timeout and a 1-second
     * minimum retry interval. The callback replies with generateJson. A call with no arguments
     * gets result.error with code "-1" instead of a JSON string.
     */
    private fun sendMessage(call: MethodCall, result: Result) {
        if (call.arguments != null) {
            val messageMap = call.argument<Map<*, *>>("messageMap")
            val messageJson = JSONObject(messageMap)
            val msg: Msg = Msg.newMsg(Cmd.COMMON, messageJson)
                .setMaxRetryTimes(3)
                .setTimeoutInSec(5)
                .setMinRetryIntervalInSec(1)
                .setCallback { errCode, errMsg, response ->
                    errCode.let {
                        // On success the reply carries an empty message, whatever errMsg was
                        // passed in.
                        if (errCode == 0) {
                            mHandler.post {
                                if (!hasInvoke(result)) {
                                    result.success(generateJson(0, "", response).toString())
                                    addResult(result)
                                }
                            }
                        } else {
                            mHandler.post {
                                if (!hasInvoke(result)) {
                                    // Recording the Result before replying has the same effect as
                                    // recording it after, because both happen in one main-thread
                                    // task.
                                    addResult(result)
                                    result.success(generateJson(errCode, errMsg, response).toString())
                                }
                            }
                        }
                    }
                }
                .build()
            LuBanComm.getInstance().send(msg)
        } else {
            result.error("-1", "参数为空", null)
        }
    }
    /**
     * An exception thrown directly inside this body is logged, and in that case no reply is sent
     * for this call.
     */
    private fun subscribe(call: MethodCall, result: Result) {
        try {
            if (call.arguments != null) {
                val subscribeId = call.argument<String>("subscribeId")
                if (!TextUtils.isEmpty(subscribeId)) {
                    LuBanComm.getInstance().subscribe(subscribeId) { errCode: Int, errMsg: String?, response: JSONObject? ->
                        mHandler.post {
                            if (!hasInvoke(result)) {
                                addResult(result)
                                result.success(generateJson(errCode, errMsg, response).toString())
                            }
                        }
                    }
                } else {
                    // Validation failures are answered synchronously on the calling thread, unlike
                    // in start, which posts them.
                    if (!hasInvoke(result)) {
                        addResult(result)
                        result.success(generateJson(-1, "subscribeId 不合法", null).toString())
                    }
                }
            } else {
                if (!hasInvoke(result)) {
                    addResult(result)
                    result.success(generateJson(-1, "参数不能为空", null).toString())
                }
            }
        } catch (e: Exception) {
            IKLog.e("LubanCommPlugin-subscribe", e.printStackTrace())
        }
    }

    /**
     * Has the same reply shape as subscribe (JSON on callback, -1 on a missing or empty
     * subscribeId), but without the exception guard.
     */
    private fun unsubscribe(call: MethodCall, result: Result) {
        if (call.arguments != null) {
            val subscribeId = call.argument<String>("subscribeId")
            if (!TextUtils.isEmpty(subscribeId)) {
                LuBanComm.getInstance().unsubscribe(subscribeId) { errCode: Int, errMsg: String?, response: JSONObject? ->
                    mHandler.post {
                        if (!hasInvoke(result)) {
                            addResult(result)
                            result.success(generateJson(errCode, errMsg, response).toString())
                        }
                    }
                }
            } else {
                if (!hasInvoke(result)) {
                    addResult(result)
                    result.success(generateJson(-1, "subscribeId 不合法", null).toString())
                }
            }
        } else {
            if (!hasInvoke(result)) {
                addResult(result)
                result.success(generateJson(-1, "参数不能为空", null).toString())
            }
        }
    }
    
    /**
     * Starts the refresh and answers "" right away, without waiting for any result from the
     * library.
     */
    private fun refreshAtomInfo(call: MethodCall, result: Result) {
        LuBanComm.getInstance().refreshAtomInfo()
        if (!hasInvoke(result)) {
            addResult(result)
            result.success("")
        }
    }

    /**
     * Asks the library for the history of subscribeId and replies with generateJson when it calls
     * back. An empty or missing id gets a -1 reply.
     */
    private fun syncHistory(call: MethodCall, result: Result) {
        if (call.arguments != null) {
            val subscribeId = call.argument<String>("subscribeId")
            if (!TextUtils.isEmpty(subscribeId)) {
                LuBanComm.getInstance().syncHistoryMsg(subscribeId) { errCode: Int, errMsg: String?, response: JSONObject? ->
                    mHandler.post {
                        if (!hasInvoke(result)) {
                            addResult(result)
                            result.success(generateJson(errCode, errMsg, response).toString())
                        }
                    }
                }
            } else {
                if (!hasInvoke(result)) {
                    addResult(result)
                    result.success(generateJson(-1, "subscribeId 不合法", null).toString())
                }
            }
        } else {
            if (!hasInvoke(result)) {
                addResult(result)
                result.success(generateJson(-1, "参数不能为空", null).toString())
            }
        }
    }

    /**
     * Builds the common reply object with keys errcode, message and responseMap. Null values leave
     * their key out. For example, generateJson(0, "", null) serializes as
     * {"errcode":0,"message":""}, while a non-null response is nested as an object.
     */
    private fun generateJson(errorCode: Int?, message: String?, response: JSONObject?): JSONObject {
        val json = JSONObject()
        json.put("errcode", errorCode)
        json.put("message", message)
        json.put("responseMap", response)
        return json
    }

    /**
     * Clears the flag and the sinks and removes this plugin's listeners from LuBanComm, so that
     * pushes and messages arriving after detach are not sent to a gone engine.
     */
    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        // Clearing the flag first means notification tasks still queued on the main handler
        // deliver nothing.
        InkePushManager.getInstance().notiMsgChannelEstablished = false
        channel.setMethodCallHandler(null)
        // Removes the same listener instances that were registered at attach time, so no further
        // pushes or messages reach this plugin.
        LuBanComm.getInstance().removeMsgListener(msgListener)
        LuBanComm.getInstance().unRegisterPushListener(pushListener)
        messageReceiveEventSink = null
        notificationEventSink = null
        passThroughEventSink = null
        contextRef = null
    }

    /**
     * Creates a channel group and then a channel that belongs to it. The group is created before
     * the channel, because the channel names groupId as its group.
     */
    private fun createNotificationChannel(context: Context, groupId: String, groupName: String, channelId: String, channelName: String, importance: Int) {
        // Notification channels exist only from API 26 (Android O), so this does nothing on older
        // systems.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        // Each empty field logs an error and returns before anything is created.
        if (groupId.isEmpty()) {
            IKLog.e(TAG,"参数内容错误, groupId参数内容为null")
            return
        }
        if (groupName.isEmpty()) {
            IKLog.e(TAG,"参数内容错误, groupName参数内容为null")
            return
        }

        if (channelId.isEmpty()) {
            IKLog.e(TAG,"参数内容错误, channelId参数内容为null")
            return
        }
        if (channelName.isEmpty()) {
            IKLog.e(TAG,"参数内容错误, channelName参数内容为null")
            return
        }
        val notificationManager = NotificationManagerCompat.from(context)
        val channelGroup = NotificationChannelGroup(groupId, groupName)
        notificationManager.createNotificationChannelGroup(channelGroup)
        val channel = NotificationChannel(channelId, channelName, importance)
        channel.group = groupId
        notificationManager.createNotificationChannel(channel)
    }

    /**
     * Replies true right after asking the library to clear its cache, without the hasInvoke guard.
     */
    private fun clearCache(call: MethodCall, result: Result) {
        LuBanComm.getInstance().clearCache()
        result.success(true)
    }

    private fun getContext(): Context? {
        return contextRef?.get()
    }

    /**
     * Assigned in onAttachedToEngine and used in onDetachedFromEngine to remove the method call
     * handler.
     */
    private lateinit var channel: MethodChannel


}
