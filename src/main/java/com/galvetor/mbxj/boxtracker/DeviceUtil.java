/*
 * Gives a fresh random UUID string on each call, and the app's version name, or an empty string
 * when the package lookup throws.
 */
package com.galvetor.mbxj.boxtracker;

import android.content.Context;

import java.util.UUID;

public class DeviceUtil {
    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
