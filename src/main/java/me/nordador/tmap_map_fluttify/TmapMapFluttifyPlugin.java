/*
 * On attach, SubHandler2 builds the name-to-handler map for the engine's messenger, and the plugin
 * then registers itself on the channel; a call whose method has no entry is answered
 * notImplemented.
 */
package me.nordador.tmap_map_fluttify;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

import me.nordador.tmap_map_fluttify.sub_handler.SubHandler2;

/** Hands each call on its channel to the handler registered under the method's name. */
public class TmapMapFluttifyPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    public interface Handler {
        void call(Object args, MethodChannel.Result methodResult);
    }

    private MethodChannel channel;
    private Map<String, Handler> handlerMap;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        // The map is filled before the handler is set, so onMethodCall never sees a null map.
        handlerMap = SubHandler2.getSubHandler(binding.getBinaryMessenger());
        channel = new MethodChannel(binding.getBinaryMessenger(), "me.nordador/tmap_map_fluttify");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Handler handler = handlerMap.get(call.method);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.call(call.arguments, result);
        }
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Detaching removes the call handler; the map stays until the next attach replaces it.
        channel.setMethodCallHandler(null);
    }
}
