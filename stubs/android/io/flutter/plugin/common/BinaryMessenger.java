package io.flutter.plugin.common;

/**
 * Stand-in for the Flutter binary messenger (the Flutter embedding is not served here; no Flutter
 * engine runs in this app).
 */
public interface BinaryMessenger {
}
