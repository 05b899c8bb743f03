// Stand-in for the Meiqia customer chat SDK: a plain screen showing the client info, reporting its lifecycle.
package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.meiqia.meiqiasdk.callback.MQActivityLifecycleCallback;
import com.meiqia.meiqiasdk.util.MQConfig;

/**
 * Unlike the Meiqia SDK's conversation screen, which holds a customer chat, this stub shows only
 * the clientInfo extra as text and never reads the customizedId or updateClientInfo extras.
 */
public class MQConversationActivity extends Activity {
    private static MQActivityLifecycleCallback cb() {
        return MQConfig.getActivityLifecycleCallback();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText(String.valueOf(getIntent().getSerializableExtra("clientInfo")));
        setContentView(view);
        if (cb() != null) cb().onActivityCreated(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (cb() != null) cb().onActivityStarted(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cb() != null) cb().onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cb() != null) cb().onActivityPaused(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (cb() != null) cb().onActivityStopped(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cb() != null) cb().onActivitySaveInstanceState(this, outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cb() != null) cb().onActivityDestroyed(this);
    }
}
