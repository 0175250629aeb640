/*
 * Flutter host Activity. It passes each launch Intent and each re-delivered Intent to
 * WTRouterSchemeManager, and when the engine is configured it registers the native plugins and a
 * message channel on it.
 */
package com.talrivan.metalove

import android.content.Intent
import android.os.Bundle
import com.easy.wtrouter.WTRouterSchemeManager
import com.talrivan.metalove.util.HookFlutterClipBordUtil
import com.obronix.common.nvwa_serviceinfo.NvwaServiceinfoPlugin
import com.wellara.inke_channelinfo.InkeChannelinfoPlugin
import com.wellara.inke_network.InkeNetworkPlugin
import com.wellara.luban.launcher.plugin.LubanLauncherPlugin
import com.wellara.luban_comm.LubanCommPlugin
import com.wt.wt_funcation.WtFuncationPlugin
import com.wt.wt_funcation.channel.WTMessageChannel
import com.wt.wtutils.WtutilsPlugin
import com.easy.wtrouter.WtrouterPlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.MetaLoveCommPlugin
import io.flutter.plugins.ShareDataWidgetPlugin
import me.nordador.tmap_map_fluttify.TmapMapFluttifyPlugin

class MainActivity : FlutterActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The launch Intent is passed on here; an Intent delivered to an already running instance
        // arrives through onNewIntent instead.
        WTRouterSchemeManager.getIns().setSchemeData(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return the new Intent from here on; otherwise the Activity
        // keeps the Intent it was created with.
        setIntent(intent)
        WTRouterSchemeManager.getIns().setSchemeData(intent)
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // super.configureFlutterEngine does the base class's plugin registration before these
        // explicit additions.
        super.configureFlutterEngine(flutterEngine)
        flutterEngine.plugins.add(WtrouterPlugin())
        flutterEngine.plugins.add(WtFuncationPlugin())
        // WtutilsPlugin attaches its own WTForbidShotPlugin.
        flutterEngine.plugins.add(WtutilsPlugin())
        flutterEngine.plugins.add(TmapMapFluttifyPlugin())
        flutterEngine.plugins.add(InkeNetworkPlugin())
        flutterEngine.plugins.add(NvwaServiceinfoPlugin())
        flutterEngine.plugins.add(InkeChannelinfoPlugin())
        flutterEngine.plugins.add(ShareDataWidgetPlugin())
        flutterEngine.plugins.add(MetaLoveCommPlugin())
        flutterEngine.plugins.add(LubanLauncherPlugin())
        flutterEngine.plugins.add(LubanCommPlugin())
        // Called with the engine after all plugins are added. The channel below is bound to the
        // engine's binary messenger, the transport Dart code uses to reach native handlers.
        HookFlutterClipBordUtil.hookClipBoard(flutterEngine)
        WTMessageChannel.ins().initMessageChannel(flutterEngine.dartExecutor.binaryMessenger)
    }
}
