/*
 * Acts as one entry point that creates two sub-plugins, WTExtDevicePlugin and WTForbidShotPlugin,
 * attaches them to the same engine binding and forwards lifecycle events to them. Its own
 * "wtutils" channel handles no methods and answers notImplemented to every call. Engine attach and
 * detach reach both sub-plugins, while the four activity callbacks go only to WTForbidShotPlugin.
 * Both sub-plugins are created in onAttachedToEngine, so every other callback relies on that
 * having run first.
 */
package com.wt.wtutils

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** WtutilsPlugin */
class WtutilsPlugin: FlutterPlugin, MethodCallHandler, ActivityAware {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private lateinit var channel : MethodChannel
  private lateinit var devicePlugin: WTExtDevicePlugin
  private lateinit var forbirdPlugin: WTForbidShotPlugin

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {

    // Each sub-plugin gets the same binding, so all three share one binary messenger.
    devicePlugin = WTExtDevicePlugin()
    devicePlugin.onAttachedToEngine(flutterPluginBinding)

    forbirdPlugin = WTForbidShotPlugin()
    forbirdPlugin.onAttachedToEngine(flutterPluginBinding)

    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "wtutils")
    channel.setMethodCallHandler(this)
  }

  /**
   * Detach mirrors attach: this channel's handler is cleared first, then each sub-plugin detaches
   * with the binding it was given.
   */
  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
    devicePlugin.onDetachedFromEngine(binding)
    forbirdPlugin.onDetachedFromEngine(binding)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    result.notImplemented()
  }

  /**
   * Activity events skip devicePlugin; only forbirdPlugin receives them.
   */
  override fun onDetachedFromActivity() {
    forbirdPlugin.onDetachedFromActivity()
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    forbirdPlugin.onReattachedToActivityForConfigChanges(binding)
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    forbirdPlugin.onAttachedToActivity(binding)
  }

  override fun onDetachedFromActivityForConfigChanges() {
    forbirdPlugin.onDetachedFromActivityForConfigChanges()
  }
}
