// Stand-in for the maker's base library: the app's named SharedPreferences files.
package com.appbox.baseutils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {
    private static SharedPreferences sp(String file) {
        return ContextUtils.getApplicationContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String file, String key, boolean def) {
        return sp(file).getBoolean(key, def);
    }

    public static void saveBoolean(String file, String key, boolean value) {
        sp(file).edit().putBoolean(key, value).apply();
    }

    public static String getString(String file, String key, String def) {
        return sp(file).getString(key, def);
    }

    public static void saveString(String file, String key, String value) {
        sp(file).edit().putString(key, value).apply();
    }
}
