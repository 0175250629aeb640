// Stand-in for the Flutter engine (a host that is not served here): messages pass in process as Java objects, no codec.
package io.flutter.plugin.common;

/** A named-channel message pipe between the platform side and the Dart side. */
public interface BinaryMessenger {

    /** Sends a message from the platform side to the Dart side's handler of the channel. */
    void send(String channel, Object message, BinaryReply callback);

    /** Sets (or clears, with null) the platform side's handler of the channel. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(Object reply);
    }
}
