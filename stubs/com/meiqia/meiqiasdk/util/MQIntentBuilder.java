// Stand-in for the Meiqia customer chat SDK: builds the intent opening the conversation screen.
package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.content.Intent;

import com.meiqia.meiqiasdk.activity.MQConversationActivity;

import java.util.HashMap;
import java.util.Map;

public class MQIntentBuilder {
    private final Intent intent;

    public MQIntentBuilder(Context context) {
        intent = new Intent(context, MQConversationActivity.class);
    }

    public MQIntentBuilder setCustomizedId(String customizedId) {
        intent.putExtra("customizedId", customizedId);
        return this;
    }

    public MQIntentBuilder setClientInfo(Map<String, String> clientInfo) {
        intent.putExtra("clientInfo", new HashMap<>(clientInfo));
        return this;
    }

    public MQIntentBuilder updateClientInfo(Map<String, String> clientInfo) {
        intent.putExtra("updateClientInfo", new HashMap<>(clientInfo));
        return this;
    }

    public Intent build() {
        return intent;
    }
}
