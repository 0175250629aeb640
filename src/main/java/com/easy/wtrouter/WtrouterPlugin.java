/*
 * Connects Flutter to Android intents over two channels. The method channel "wtrouter" answers
 * "openApp" and "canOpenApp", and each takes a JSON string with a "url" field. The event channel
 * "wt_router_scheme_notification" passes its sink to the WTRouterSchemeManager singleton, which
 * delivers incoming URIs. Both methods build the intent with parseBrowsableIntent and resolve it
 * the same way. Every failure is reported to Dart as false rather than as an error.
 */
package com.easy.wtrouter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import org.json.JSONObject;

import java.net.URISyntaxException;

/** WtrouterPlugin */
public class WtrouterPlugin implements FlutterPlugin, MethodCallHandler {

  private MethodChannel channel;
  private Context context;
  private EventChannel.EventSink eventSink;

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "wtrouter");
    channel.setMethodCallHandler(this);
    context = flutterPluginBinding.getApplicationContext();

    EventChannel eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "wt_router_scheme_notification");
    eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
      @Override
      public void onListen(Object arguments, EventChannel.EventSink events) {
        // The sink is set before loadCacheData so that a URI cached before Flutter started
        // listening is sent right away.
        WTRouterSchemeManager.getIns().setEventSink(events);
        WTRouterSchemeManager.getIns().loadCacheData();
      }

      @Override
      public void onCancel(Object arguments) {
        // With the sink cleared, incoming URIs stay cached until the next listener attaches.
        WTRouterSchemeManager.getIns().setEventSink(null);
      }
    });
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
    if ("openApp".equals(call.method)) {
      try {
        // An argument that is not a JSON string, or that lacks "url", throws here and ends in the
        // catch, which answers false.
        String argumentsJson = call.arguments();
        JSONObject arguments = new JSONObject(argumentsJson);
        Intent intent = parseBrowsableIntent(arguments.getString("url"));
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        // Resolving to the system fallback activity counts as having no handler, so nothing is
        // launched and the result is false.
        if (componentName != null && !"{com.android.fallback/com.android.fallback.Fallback}".equals(componentName.toShortString())) {
          // NEW_TASK is required because startActivity is called on the application context rather
          // than on an Activity.
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(intent);
          result.success(true);
        } else {
          result.success(false);
        }
      } catch (Exception e) {
        result.success(false);
        e.printStackTrace();
      }
    } else if ("canOpenApp".equals(call.method)) {
      try {
        String argumentsJson = call.arguments();
        JSONObject arguments = new JSONObject(argumentsJson);
        Intent intent = parseBrowsableIntent(arguments.getString("url"));
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        result.success(componentName != null && !"{com.android.fallback/com.android.fallback.Fallback}".equals(componentName.toShortString()));
      } catch (Exception e) {
        e.printStackTrace();
        result.success(false);
      }
    } else {
      result.notImplemented();
    }
  }

  /**
   * Parses an intent: URI, then adds the BROWSABLE category and clears the component and selector.
   * This way resolution can only pick activities that match the intent's action, data and
   * categories, and never a target named inside the URI.
   */
  private static Intent parseBrowsableIntent(String uri) throws URISyntaxException {
    Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
    intent.addCategory(Intent.CATEGORY_BROWSABLE);
    intent.setComponent(null);
    intent.setSelector(null);
    return intent;
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    channel.setMethodCallHandler(null);
  }
}
