// Stand-in for the maker's base library: debug logging.
package com.appbox.baseutils;

import android.util.Log;

public class LogOut {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
