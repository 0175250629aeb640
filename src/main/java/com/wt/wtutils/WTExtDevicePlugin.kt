package com.wt.wtutils

import io.flutter.embedding.engine.plugins.FlutterPlugin

/** The device sub-plugin that WtutilsPlugin owns; it gets engine events only. */
class WTExtDevicePlugin : FlutterPlugin {

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
  }
}
