/*
 * Exposes the launcher to Flutter over the luban_launcher method channel. onMethodCall dispatches
 * getPlatformVersion and init. init turns the Dart-side channels list into
 * NotificationChannelParams and runs LBLauncher's after-auth phase, replying true, or replying
 * false without calling it when the list is missing or empty. The handler is attached in
 * onAttachedToEngine and cleared on detach.
 */
package com.wellara.luban.launcher.plugin;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.wellara.luban.comm.api.NotificationChannelParams;
import com.wellara.luban.launcher.LBLauncher;
import com.quavatro.ingkee.logger.IKLog;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;
import java.util.Map;

public class LubanLauncherPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    private final static String TAG = "LubanLauncherPlugin";
    private MethodChannel channel;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "luban_launcher");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Unknown method names reply notImplemented, which the Flutter Dart side surfaces as a
        // MissingPluginException.
        switch (call.method) {
            case "getPlatformVersion":
                getPlatformVersion(result);
                break;
            case "init":
                init(call, result);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    @SuppressWarnings("unchecked")
    private void init(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        final Object channels = call.argument("channels");
        // A missing argument comes back null, which fails instanceof, so absent and empty lists
        // both take this path.
        if (!(channels instanceof List) || ((List<?>) channels).isEmpty()) {
            IKLog.e(TAG, "通知消息通道配置参数错误，channels 必须是数组，且不能为空！");
            result.success(false);
            return;
        }
        final NotificationChannelParams params = new NotificationChannelParams();
        final List<Map<String, Object>> array = (List<Map<String, Object>>) channels;
        // Non-map entries are skipped silently; if every entry is skipped, initAfterAuth still
        // runs with empty params.
        for (Object o : array) {
            if (o instanceof Map) {
                final Map<String, Object> info = (Map<String, Object>) o;
                // Values are cast directly, so a non-string field throws ClassCastException, while
                // a missing key just becomes null.
                final String groupId = (String)info.get("groupId");
                final String groupName = (String)info.get("groupName");
                final String channelId = (String)info.get("channelId");
                final String channelName = (String)info.get("channelName");
                @Nullable
                Integer importance = (Integer)info.get("importance");
                // 未传或为 6 时按未指定（-1000）处理
                if (importance == null || importance == 6) {
                    importance = NotificationChannelParams.ChannelInfo.IMPORTANCE_UNSPECIFIED;
                }
                params.add(new NotificationChannelParams.ChannelInfo(groupId, groupName, channelId, channelName)
                        .withImportance(importance));
            }
        }
        // Throws IllegalStateException before any reply if initBeforeAppCreated has not run
        // natively; a repeated init is ignored by the launcher yet still replies true.
        LBLauncher.getInstance().initAfterAuth(params);
        result.success(true);
    }

    private void getPlatformVersion(MethodChannel.Result result) {
        result.success("Android " + Build.VERSION.RELEASE);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }
}
