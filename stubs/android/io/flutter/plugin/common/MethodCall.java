package io.flutter.plugin.common;

/**
 * Stand-in for a Flutter method call (the Flutter embedding is not served here).
 */
public class MethodCall {

    public final String method;
    private final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    @SuppressWarnings("unchecked")
    public <T> T arguments() {
        return (T) arguments;
    }
}
