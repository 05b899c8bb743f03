// Stand-in for the Flutter embedding (no engine here): launch options of FlutterActivity.
package io.flutter.embedding.android;

public class FlutterActivityLaunchConfigs {
    public enum BackgroundMode { opaque, transparent }
}
