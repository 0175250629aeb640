// Stand-in for the Flutter engine (a host that is not served here): messages stay Java objects, so a codec only names
// the message type.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
