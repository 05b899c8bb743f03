// Stand-in for the maker's ad tracking service: a plain stand-in that logs what it gets with android.util.Log under tag "ADTracker".
package com.appbox.baseutils;

import android.content.Context;
import android.util.Log;

public class ADTracker {
    private static final String TAG = "ADTracker";

    public static void appLaunch() {
        Log.d(TAG, "appLaunch");
    }

    public static void setLeaveDuration(String pageId, Object duration) {
        Log.d(TAG, "setLeaveDuration " + pageId + " " + duration);
    }

    public static void reportInstalledApks(Context context) {
        Log.d(TAG, "reportInstalledApks " + context.getPackageManager().getInstalledPackages(0).size());
    }
}
