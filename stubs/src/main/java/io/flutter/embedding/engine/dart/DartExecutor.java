// Stand-in for the Flutter engine (a host that is not served here). There is no Dart VM: whoever holds the engine
// plays the Dart side through the methods under "Dart side".
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DartExecutor implements BinaryMessenger {
    private static final BinaryReply NO_REPLY = reply -> { };

    private final Map<String, BinaryMessageHandler> platformHandlers = new ConcurrentHashMap<>();
    private final Map<String, BinaryMessageHandler> dartHandlers = new ConcurrentHashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void send(String channel, Object message, BinaryReply callback) {
        BinaryMessageHandler handler = dartHandlers.get(channel);
        BinaryReply reply = callback == null ? NO_REPLY : callback;
        if (handler == null) {
            reply.reply(null);
        } else {
            handler.onMessage(message, reply);
        }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            platformHandlers.remove(channel);
        } else {
            platformHandlers.put(channel, handler);
        }
    }

    // ---- Dart side ----

    /** Sends a message from Dart to the platform handler of the channel; null is replied when there is none. */
    public void dartSend(String channel, Object message, BinaryReply reply) {
        BinaryMessageHandler handler = platformHandlers.get(channel);
        BinaryReply callback = reply == null ? NO_REPLY : reply;
        if (handler == null) {
            callback.reply(null);
        } else {
            handler.onMessage(message, callback);
        }
    }

    /** Calls a method on a MethodChannel as Dart does and hands its answer to the result. */
    public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
        dartSend(channel, new MethodCall(method, arguments), reply -> {
            Object[] envelope = (Object[]) reply;
            if (envelope == null) {
                result.notImplemented();
            } else if (envelope.length == 1) {
                result.success(envelope[0]);
            } else {
                result.error((String) envelope[0], (String) envelope[1], envelope[2]);
            }
        });
    }

    /** Listens on an EventChannel as Dart does; its events reach the sink. */
    public void listen(String channel, Object arguments, EventChannel.EventSink sink) {
        dartHandlers.put(channel, (message, reply) -> {
            Object[] event = (Object[]) message;
            if (event == null) {
                sink.endOfStream();
            } else if (event.length == 1) {
                sink.success(event[0]);
            } else {
                sink.error((String) event[0], (String) event[1], event[2]);
            }
            reply.reply(null);
        });
        dartSend(channel, new MethodCall("listen", arguments), null);
    }
}
