// Stand-in for Flutter's platform views (no engine here): a native view embedded in Flutter.
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
