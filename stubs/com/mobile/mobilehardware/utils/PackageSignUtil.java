// Stand-in for the MobileHardware library: the MD5 of a package's signing certificate.
package com.mobile.mobilehardware.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.security.MessageDigest;

public class PackageSignUtil {
    public static String getSign(Context context, String packageName) {
        try {
            byte[] sig = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(sig)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
