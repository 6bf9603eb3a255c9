package io.flutter.plugin.common;

/**
 * Stand-in for the Flutter binary messenger (the Flutter embedding is not served here; no Flutter
 * engine runs in this app): the host keeps each channel's handler and sends it the calls.
 */
public interface BinaryMessenger {

    /** The host sends the channel's method calls to this handler. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
