package com.talrivan.metalove;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Plays the Dart side of MainActivity's engine for the tests and the run. */
public class DartSide {
    /** What a method call answered: "success", "error", "notImplemented", or null while no answer came. */
    public static class Reply {
        public volatile String kind;
        public volatile Object value;
        public volatile List<Object> error;

        @Override
        public String toString() {
            return kind == null ? "(no reply)" : "success".equals(kind) ? "success: " + value
                    : "error".equals(kind) ? "error: " + error : kind;
        }
    }

    private final DartExecutor dart;

    public DartSide(FlutterEngine engine) {
        dart = engine.getDartExecutor();
    }

    /** Calls a method and waits up to timeoutMs for its answer, running the main looper meanwhile. */
    public Reply call(String channel, String method, Object args, long timeoutMs) {
        Reply reply = new Reply();
        dart.invokeMethod(channel, method, args, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply.value = result;
                reply.kind = "success";
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply.error = Arrays.asList(errorCode, errorMessage, errorDetails);
                reply.kind = "error";
            }

            @Override
            public void notImplemented() {
                reply.kind = "notImplemented";
            }
        });
        waitFor(() -> reply.kind != null, timeoutMs);
        return reply;
    }

    public Reply call(String channel, String method, Object args) {
        return call(channel, method, args, 5000);
    }

    /** Listens on an event channel; its events (or errors, as lists) collect in the returned list. */
    public List<Object> listen(String channel) {
        List<Object> events = new CopyOnWriteArrayList<>();
        dart.listen(channel, null, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                events.add(event);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                events.add(new ArrayList<>(Arrays.asList(errorCode, errorMessage, errorDetails)));
            }

            @Override
            public void endOfStream() {
            }
        });
        return events;
    }

    public void send(String channel, String message) {
        dart.dartSend(channel, message, null);
    }

    /** Runs the main looper until the condition holds or the time is up. */
    public static boolean waitFor(java.util.function.BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
