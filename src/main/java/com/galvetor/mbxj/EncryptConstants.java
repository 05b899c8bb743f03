/*
 * Returns the device IMEI held in GlobalConfig, encoded as Base64 of its UTF-8 bytes with no line
 * wrapping, or an empty string when no IMEI is known.
 */
package com.galvetor.mbxj;

import android.text.TextUtils;
import android.util.Base64;

import com.appbox.baseutils.GlobalConfig;
import com.appbox.baseutils.LogOut;

import java.nio.charset.StandardCharsets;

public class EncryptConstants {
    private static final String TAG = "EncryptConstants";

    public static String getImeiB6() {
        String imei = GlobalConfig.instance().getIMEI();
        if (TextUtils.isEmpty(imei)) {
            return "";
        }
        // If encoding throws, the raw IMEI is logged and returned unchanged.
        try {
            imei = Base64.encodeToString(imei.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        } catch (Exception ex) {
            //ignore
        }
        LogOut.debug(TAG, "getncryptImei base 64 Imei=" + imei);
        return imei;
    }
}
