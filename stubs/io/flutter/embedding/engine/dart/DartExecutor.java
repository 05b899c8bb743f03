// Stand-in for the Flutter embedding (no engine here): routes method calls by channel name, no codec.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.HashMap;
import java.util.Map;

public class DartExecutor {
    private final Map<String, MethodChannel.MethodCallHandler> platformHandlers = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();

    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        platformHandlers.put(channel, handler);
    }

    public void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        dartHandlers.put(channel, handler);
    }

    // Dart -> platform.
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        deliver(platformHandlers.get(channel), call, result);
    }

    // Platform -> Dart; result may be null.
    public void invokeOnDart(String channel, MethodCall call, MethodChannel.Result result) {
        deliver(dartHandlers.get(channel), call, result);
    }

    /**
     * Runs the handler at once on the caller's thread, while Flutter passes the message across and
     * replies asynchronously.
     */
    private static void deliver(MethodChannel.MethodCallHandler h, MethodCall call, MethodChannel.Result result) {
        if (h != null) {
            h.onMethodCall(call, result);
        } else if (result != null) {
            result.notImplemented();
        }
    }
}
