// Stand-in for the maker's base library: settings read from the manifest's application meta-data.
package com.appbox.baseutils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageDataUtils {
    static String meta(Context c, String name) {
        try {
            return c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getBuglyAppID() {
        return meta(ContextUtils.getApplicationContext(), "BUGLY_APPID");
    }

    public static String getMQAppKey() {
        return meta(ContextUtils.getApplicationContext(), "MQ_APPKEY");
    }

    public static String getSlsProject() {
        return meta(ContextUtils.getApplicationContext(), "SLS_PROJECT");
    }

    public static String getSlsLogStoreName() {
        return meta(ContextUtils.getApplicationContext(), "SLS_LOGSTORE");
    }
}
