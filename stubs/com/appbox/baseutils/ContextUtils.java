// Stand-in for the maker's base library: holds the application context.
package com.appbox.baseutils;

import android.app.Application;
import android.content.Context;

public class ContextUtils {
    private static Context context;

    public static void init(Application app, boolean debug) {
        context = app;
    }

    public static Context getApplicationContext() {
        return context;
    }
}
