/*
 * Connects a Flutter method channel to native helpers. It registers itself as the handler when
 * attached to the engine and removes the handler when detached. Each recognised call runs one side
 * effect: debug logging, switching clipboard readability through HookFlutterClipBordUtil, or
 * updating or emptying NetHelper's atom on login or logout.
 */
package io.flutter.plugins

import android.util.Log
import androidx.annotation.NonNull
import com.talrivan.metalove.net.NetHelper
import com.talrivan.metalove.util.HookFlutterClipBordUtil
import com.quavatro.ingkee.logger.IKLog
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Handles the "com.talrivan.metalove/common" channel. Calls are dispatched by method name and
 * answered with null; names not listed here are answered notImplemented.
 */
class MetaLoveCommPlugin() :
    FlutterPlugin,
    MethodChannel.MethodCallHandler {
    private val NAME = "com.talrivan.metalove/common"

    private var mFlutterPluginBinding: FlutterPlugin.FlutterPluginBinding? = null

    private var metaLoveCommonChannel: MethodChannel? = null

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        mFlutterPluginBinding = flutterPluginBinding
        metaLoveCommonChannel = MethodChannel(flutterPluginBinding.binaryMessenger, NAME);
        metaLoveCommonChannel?.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        metaLoveCommonChannel?.setMethodCallHandler(null)
    }

    override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: MethodChannel.Result) {
        when (call.method) {
            "log" -> {
                val map = call.arguments
                // Arguments that are not a map are ignored without error, and the call still
                // succeeds; a map with no "msg" entry passes null, which is logged as the text
                // "null".
                if (map is Map<*, *>) {
                    _log(map["msg"]?.toString())
                }
            }
            "enableClipBordRead" -> {
                HookFlutterClipBordUtil.setClipBordReadable(true)
            }
            "disableClipBordRead" -> {
                HookFlutterClipBordUtil.setClipBordReadable(false)
            }
            "onLogin" -> {
                onLogin()
            }
            "onLogout" -> {
                onLogout()
            }
            else -> {
                result.notImplemented()
                // Returning here skips the shared success(null) below, so an unknown method gets
                // exactly one reply.
                return
            }
        }
        result.success(null)
    }

    private fun onLogout() {
        IKLog.i("alarm", "原生 onLogout")
        // Logout stores an empty map as the atom, while login asks NetHelper to check and update
        // it.
        NetHelper.saveAtom(mutableMapOf())
    }

    private fun onLogin() {
        IKLog.i("alarm", "原生 onLogin")
        NetHelper.checkAndUpdateAtom()
    }

    private fun _log(msg: String?) {
        Log.d("debug", "执行原生方法 msg:${msg}")
    }

}
