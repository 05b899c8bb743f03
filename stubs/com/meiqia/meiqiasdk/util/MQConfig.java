// Stand-in for the Meiqia customer chat SDK: there is no chat service, so init always fails.
package com.meiqia.meiqiasdk.util;

import android.content.Context;

import com.meiqia.core.callback.OnInitCallback;
import com.meiqia.meiqiasdk.callback.MQActivityLifecycleCallback;

public class MQConfig {
    private static MQActivityLifecycleCallback callback;

    public static void init(Context context, String key, OnInitCallback cb) {
        cb.onFailure(-1, "no chat service here");
    }

    public static void setActivityLifecycleCallback(MQActivityLifecycleCallback cb) {
        callback = cb;
    }

    public static MQActivityLifecycleCallback getActivityLifecycleCallback() {
        return callback;
    }
}
