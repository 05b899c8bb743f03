// Stand-in for the Flutter embedding (no engine here): an Activity whose "Flutter view" is an empty FrameLayout.
package io.flutter.embedding.android;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;
import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine();
        configureFlutterEngine(flutterEngine);
        FrameLayout flutterView = new FrameLayout(this);
        flutterView.setBackgroundColor(getBackgroundMode() == FlutterActivityLaunchConfigs.BackgroundMode.opaque
                ? Color.WHITE : Color.TRANSPARENT);
        SplashScreen s = provideSplashScreen();
        if (s != null) {
            setContentView(s.createSplashView(this, savedInstanceState));
            s.transitionToFlutter(() -> setContentView(flutterView));
        } else {
            setContentView(flutterView);
        }
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    /**
     * Returns null in this stub, while Flutter's default can build a splash from the activity's
     * manifest metadata.
     */
    public SplashScreen provideSplashScreen() {
        return null;
    }

    /**
     * Empty in this stub, while Flutter's default registers the generated plugins with the engine.
     */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    /**
     * Fixed to opaque in this stub, while Flutter reads the mode from the launch intent,
     * defaulting to opaque.
     */
    public FlutterActivityLaunchConfigs.BackgroundMode getBackgroundMode() {
        return FlutterActivityLaunchConfigs.BackgroundMode.opaque;
    }
}
