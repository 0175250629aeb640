/*
 * Exposes a Flutter method channel named "wt_funcation" that answers only getPlatformVersion,
 * returning "Android " followed by the OS release string. Every other method name gets
 * notImplemented. Attaching registers this object as the handler, and detaching clears it.
 */
package com.wt.wt_funcation

import android.os.Build

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** WtFuncationPlugin */
class WtFuncationPlugin: FlutterPlugin, MethodCallHandler {
  /**
   * Assigned in onAttachedToEngine, which must run before onDetachedFromEngine touches it.
   */
  private lateinit var channel : MethodChannel

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "wt_funcation")
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == "getPlatformVersion") {
      result.success("Android ${Build.VERSION.RELEASE}")
    } else {
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }
}
