// Stand-in for the device's OAID SDK (MSA): accepts no certificate, so no OAID is ever supplied.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {
    public static boolean InitCert(Context context, String pem) {
        return false;
    }

    public static void setGlobalTimeout(long ms) {
    }

    public static int InitSdk(Context context, boolean logOn, IIdentifierListener listener) {
        return 1008616;
    }
}
