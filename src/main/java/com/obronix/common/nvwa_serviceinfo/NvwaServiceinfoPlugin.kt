/*
 * Bridges a Flutter method channel named "nvwa_serviceinfo" to the ServiceInfoManager singleton.
 * onAttachedToEngine must run first: it creates the channel, registers this object as the handler
 * and stores the application context that init later passes on. Calls from Dart are dispatched by
 * method name. init hands the manager a base URL plus the one refresh strategy this plugin keeps
 * for its lifetime, and startRefresh later enables that same strategy object. getUrl and
 * getBaseUrl only read from the manager, and unknown names get notImplemented.
 */
package com.obronix.common.nvwa_serviceinfo

import android.content.Context
import android.os.Build

import com.quavatro.ingkee.serviceinfo.ServiceInfoManager
import com.quavatro.ingkee.serviceinfo.refresh.RefreshStrategy

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** NvwaServiceinfoPlugin */
class NvwaServiceinfoPlugin : FlutterPlugin, MethodCallHandler {
    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private lateinit var channel: MethodChannel

    /**
     * Shared by init and startRefresh. startRefresh only flips this object's enable flag, so it
     * acts on whatever instance the manager received in init.
     */
    private val controllableRefreshStrategy = RefreshStrategy.ControllableRefreshStrategy()

    private lateinit var context : Context

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "nvwa_serviceinfo")
        channel.setMethodCallHandler(this)
        context = flutterPluginBinding.applicationContext
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        when(call.method) {
            "getPlatformVersion" -> getPlatformVersion(result)
            "init" -> init(call, result)
            "getUrl" -> getUrl(call, result)
            "getBaseUrl" -> getBaseUrl(call, result)
            "startRefresh" -> startRefresh(call, result)
            else -> result.notImplemented()
        }
    }

    private fun getPlatformVersion(result: Result) {
        result.success("Android ${Build.VERSION.RELEASE}")
    }

    private fun init(call: MethodCall, result: Result) {
        // A missing baseUrl argument becomes an empty string rather than null.
        val baseUrl : String = call.argument("baseUrl") ?: ""
        ServiceInfoManager.getInstance().init(context, baseUrl, controllableRefreshStrategy)
        result.success("")
    }

    private fun getUrl(call: MethodCall, result: Result) {
        // A missing key is looked up as an empty string.
        val key : String = call.argument("key") ?: ""
        val url : String = ServiceInfoManager.getInstance().getUrl(key)
        result.success(url)
    }

    private fun getBaseUrl(call: MethodCall, result: Result) {
        result.success(ServiceInfoManager.getInstance().baseUrl)
    }

    private fun startRefresh(call: MethodCall, result: Result) {
        controllableRefreshStrategy.setEnable(true)
        result.success("")
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the handler is cleared; the stored context and the refresh strategy stay on this
        // instance.
        channel.setMethodCallHandler(null)
    }
}
