// Stand-in for the Flutter engine (a host that is not served here): the "flutter/platform" channel, of which only
// the clipboard read is played. Its handler is the private field platformMessageHandler, as in the host.
package io.flutter.embedding.engine.systemchannels;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Only Clipboard.getData is answered here, from a handler set in the constructor; other methods
 * get notImplemented, while Flutter's channel handles calls like Clipboard.setData and gets its
 * handler through setPlatformMessageHandler.
 */
public class PlatformChannel {
    private PlatformMessageHandler platformMessageHandler;

    public PlatformChannel(DartExecutor dartExecutor, Context context) {
        platformMessageHandler = format -> {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboard.getPrimaryClip();
            return clip == null || clip.getItemCount() == 0 ? null : clip.getItemAt(0).coerceToText(context);
        };
        new MethodChannel(dartExecutor, "flutter/platform").setMethodCallHandler((call, result) -> {
            if (!"Clipboard.getData".equals(call.method)) {
                result.notImplemented();
                return;
            }
            CharSequence text = platformMessageHandler.getClipboardData(ClipboardContentFormat.fromValue(call.arguments()));
            if (text == null) {
                result.success(null);
            } else {
                Map<String, Object> data = new HashMap<>();
                data.put("text", text.toString());
                result.success(data);
            }
        });
    }

    public enum ClipboardContentFormat {
        PLAIN_TEXT("text/plain");

        private final String encodedName;

        ClipboardContentFormat(String encodedName) {
            this.encodedName = encodedName;
        }

        static ClipboardContentFormat fromValue(Object value) {
            for (ClipboardContentFormat format : values()) {
                if (format.encodedName.equals(value)) {
                    return format;
                }
            }
            return null;
        }
    }

    public interface PlatformMessageHandler {
        CharSequence getClipboardData(ClipboardContentFormat format);
    }
}
