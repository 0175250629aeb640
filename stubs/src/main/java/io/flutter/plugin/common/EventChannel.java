// Stand-in for the Flutter engine (a host that is not served here).
package io.flutter.plugin.common;

/**
 * A stream of events to Dart. Dart starts it with the call "listen" (a second listen cancels the first); an event
 * reaches Dart as {@code Object[]{event}}, an error as {@code Object[]{code, message, details}}, the end of the stream
 * as null.
 */
public final class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(final StreamHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : new BinaryMessenger.BinaryMessageHandler() {
            private Sink active;

            @Override
            public void onMessage(Object message, BinaryMessenger.BinaryReply reply) {
                MethodCall call = (MethodCall) message;
                if ("listen".equals(call.method)) {
                    if (active != null) {
                        active.closed = true;
                        handler.onCancel(null);
                    }
                    active = new Sink();
                    handler.onListen(call.arguments, active);
                    reply.reply(new Object[]{null});
                } else {
                    reply.reply(null);
                }
            }
        });
    }

    private final class Sink implements EventSink {
        private volatile boolean closed;

        @Override
        public void success(Object event) {
            if (!closed) {
                messenger.send(name, new Object[]{event}, null);
            }
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            if (!closed) {
                messenger.send(name, new Object[]{errorCode, errorMessage, errorDetails}, null);
            }
        }

        @Override
        public void endOfStream() {
            if (!closed) {
                closed = true;
                messenger.send(name, null, null);
            }
        }
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }
}
