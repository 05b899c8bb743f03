// Stand-in for the maker's base library: device identifiers (device id, IMEI, OAID).
package com.appbox.baseutils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

public class GlobalConfig {
    public static boolean LOG_ENABLE = true;
    private static final GlobalConfig INSTANCE = new GlobalConfig();
    private String oaid = "";

    public static GlobalConfig instance() {
        return INSTANCE;
    }

    public synchronized String getDeviceID() {
        String id = Settings.Secure.getString(ContextUtils.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = SharePreferenceUtil.getString("file_global_config", "device_id", "");
            if (id.isEmpty()) {
                id = UUID.randomUUID().toString();
                SharePreferenceUtil.saveString("file_global_config", "device_id", id);
            }
        }
        return id;
    }

    public String getIMEI() {
        try {
            String imei = ((TelephonyManager) ContextUtils.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getImei();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public String getOAID() {
        return oaid;
    }

    public void setOAID(String oaid) {
        this.oaid = oaid;
    }
}
