// Stand-in for Flutter's platform views (no engine here): creates a PlatformView per view id.
package io.flutter.plugin.platform;

import android.content.Context;

public abstract class PlatformViewFactory {
    public PlatformViewFactory() {
    }

    public abstract PlatformView create(Context context, int viewId, Object args);
}
