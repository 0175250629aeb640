/*
 * Exposes the channel fields to Dart over a method channel named inke_channelinfo, set up either
 * by the FlutterPlugin attach callback or by the static registerWith path. Both paths create a
 * ChannelVersionFetcher from the application's ApplicationInfo before any call arrives.
 * onMethodCall then maps each method name to one or all of the fetcher's getters.
 */
package com.wellara.inke_channelinfo

import android.content.pm.ApplicationInfo
import android.util.Log
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import java.util.HashMap

/** InkeChannelinfoPlugin */
class InkeChannelinfoPlugin: FlutterPlugin, MethodChannel.MethodCallHandler {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private lateinit var channel : MethodChannel
  private lateinit var mChannelVersionFetcher: ChannelVersionFetcher

  /**
   * The fetcher only stores ApplicationInfo here; the archive is read on the first method call.
   */
  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "inke_channelinfo")
    channel.setMethodCallHandler(this)

    //初始化渠道信息拉取类
    val applicationInfo: ApplicationInfo = flutterPluginBinding.applicationContext.applicationInfo
    mChannelVersionFetcher = ChannelVersionFetcher(applicationInfo)
  }

  /**
   * Any exception thrown by a getter is reported to Dart as an error with code "Name not found"
   * and the exception message.
   */
  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
   // 接口逻辑实现
    try {
      Log.d("ChannelInfoPlugin","MethodName="+ call.method)
      if(call.method == "getAppChannelInfo")
      {
        // The keys "ad", "cc" and "lc" carry the ad code, channel code and licence id. The first
        // getter call performs the archive scan, and later calls reuse the cached value.
        var map: MutableMap<String, String> = HashMap()
        map["ad"] = mChannelVersionFetcher.getAdTraceCode()
        map["cc"] = mChannelVersionFetcher.getChannelCode()
        map["lc"] = mChannelVersionFetcher.getLicenceId()

        result.success(map)
      }
      else if (call.method == "getChannelInfoCc") {
        result.success(mChannelVersionFetcher.getChannelCode())
      }
      else if (call.method == "getChannelInfoLc") {
        result.success(mChannelVersionFetcher.getLicenceId())
      }
      else if (call.method == "getChannelInfoAd") {
        result.success(mChannelVersionFetcher.getAdTraceCode())
      }
      else {
        result.notImplemented()
      }
    } catch (e: Exception) {
      //回调异常信息
      result.error("Name not found", e.message, null)
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Only the handler is cleared; the fetcher and its cached value stay with this instance.
    channel.setMethodCallHandler(null)
  }

  companion object {
    @JvmStatic
    fun registerWith(registrar: PluginRegistry.Registrar) {
      val channel = MethodChannel(registrar.messenger(), "inke_channelinfo")
      val plugin = InkeChannelinfoPlugin()
      plugin.mChannelVersionFetcher = ChannelVersionFetcher(registrar.context().applicationInfo)
      channel.setMethodCallHandler(plugin)
    }
  }
}
