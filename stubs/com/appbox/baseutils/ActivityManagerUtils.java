// Stand-in for the maker's base library: remembers the activity last resumed.
package com.appbox.baseutils;

import android.app.Activity;

public class ActivityManagerUtils {
    private static final ActivityManagerUtils INSTANCE = new ActivityManagerUtils();
    private Activity current;

    public static ActivityManagerUtils getInstance() {
        return INSTANCE;
    }

    public void setCurrentActivity(Activity activity) {
        current = activity;
    }

    public Activity getCurrentActivity() {
        return current;
    }
}
