// Stand-in for the Meiqia customer chat SDK: the service manager, with no service to close.
package com.meiqia.core;

import android.content.Context;
import android.util.Log;

public class MQManager {
    private static final MQManager INSTANCE = new MQManager();

    public static MQManager getInstance(Context context) {
        return INSTANCE;
    }

    public void closeMeiqiaService() {
        Log.i("MQManager", "closeMeiqiaService");
    }
}
