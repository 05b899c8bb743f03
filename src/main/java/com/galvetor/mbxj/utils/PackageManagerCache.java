/*
 * Lists installed non-system apps and caches them for reuse as a count, a package-name list and a
 * JSON export. initPackageInfo fills myAppInfos on first use under mLock and records its size in
 * apkSize; the public getters call it first and then read the cache. getMobListApp scans
 * PackageManager and builds a PackageBean with name, label, install times and signature for each
 * app whose FLAG_SYSTEM bit is clear. Nothing in this class clears the caches, so apps installed
 * later are not added.
 */
package com.galvetor.mbxj.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mobile.mobilehardware.app.PackageBean;
import com.mobile.mobilehardware.utils.PackageSignUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageManagerCache {


    /**
     * Created lazily by initPackageInfo; an empty list is taken to mean not yet loaded.
     */
    private List<PackageBean> myAppInfos;
    private List<String> myAppPackageInfos;
    private Object mLock = new Object();
    /**
     * -1 means not yet counted; getMobListAppSize treats any value of 0 or more as cached.
     */
    private int apkSize = -1;

    /**
     * After a scan completes, getMobListApp returns myAppInfos instead of scanning again.
     */
    private boolean isQueryApkInfo = false;


    public List<PackageBean> getMyAppInfos() {
        return myAppInfos;
    }


    /**
     * Built from myAppInfos in scan order on the first call; later calls return the same internal
     * list, and an exception keeps whatever names were already added.
     */
    public List<String> getMyAppPackageInfos(Context cxt) {
        if (myAppPackageInfos == null) {
            myAppPackageInfos = new ArrayList<>();
        }
        if (myAppPackageInfos.size() > 0) {
            return myAppPackageInfos;
        }
        try {
            initPackageInfo(cxt);
            if (myAppInfos != null && myAppInfos.size() > 0) {
                for (int i = 0; i < myAppInfos.size(); i++) {
                    myAppPackageInfos.add(myAppInfos.get(i).getPackageName());
                }
            }
        } catch (Exception e) {
        }
        return myAppPackageInfos;
    }

    /**
     * Holder class: class initialisation creates the single instance on the first call to
     * instance().
     */
    private static class Single {
        private static PackageManagerCache mInstance = new PackageManagerCache();
    }

    public static PackageManagerCache instance() {
        return Single.mInstance;
    }

    public int getMobListAppSize(Context cxt) {
        try {
            // 0 also counts as cached, so a device with no user apps is not rescanned here.
            if (apkSize >= 0) {
                return apkSize;
            }
            initPackageInfo(cxt);
            return apkSize;
        } catch (Exception e) {
            return 0;
        }
    }

    public String getInstalledPackages(Context ctx) {
        initPackageInfo(ctx);
        JSONArray jsonArray = new JSONArray();
        if (myAppInfos != null) {
            try {
                for (PackageBean packageInfo : myAppInfos) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("packageName", packageInfo.getPackageName());
                    jsonObject.put("appName", packageInfo.getAppName());
                    jsonObject.put("appSign", packageInfo.getPackageSign());
                    jsonObject.put("firstInstallTime", packageInfo.getFirstInstallTime());
                    jsonObject.put("lastUpdateTime", packageInfo.getLastUpdateTime());
                    // Always 1 because getMobListApp skips system apps.
                    jsonObject.put("type", 1); // 系统应用:0,非系统应用:1
                    jsonArray.put(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray.toString();
    }

    private void initPackageInfo(Context ctx) {
        try {
            if (myAppInfos == null) {
                myAppInfos = new ArrayList<>();
            }
            // A quick check without the lock; the size is checked again inside mLock, so a caller
            // that waited on the lock does not add the list a second time.
            if (myAppInfos.size() > 0) {
                return;
            }
            synchronized (mLock) {
                if (myAppInfos.size() == 0) {
                    myAppInfos.addAll(getMobListApp(ctx));
                }
            }
            // Runs on each call that gets past the quick check, so apkSize always matches the list
            // once it is loaded.
            apkSize = myAppInfos.size();
        } catch (Exception e) {
        }
    }

    /**
     * 获取已安装的非系统app信息
     */
    public List<PackageBean> getMobListApp(Context context) {
        if (isQueryApkInfo) {
            return myAppInfos;
        }
        List<PackageBean> packageList = new ArrayList<>();
        try {
            PackageManager packageManager = context.getPackageManager();
            List<PackageInfo> packInfos = packageManager.getInstalledPackages(PackageManager.GET_META_DATA);
            PackageInfo packageInfo;

            for (int i = 0; i < packInfos.size(); i++) {

                packageInfo = packInfos.get(i);

                // A set FLAG_SYSTEM bit marks a system app, which is skipped.
                if ((ApplicationInfo.FLAG_SYSTEM & packageInfo.applicationInfo.flags) != 0) {
                    //系统应用 跳过
                    continue;
                } else {
                    PackageBean pi = new PackageBean();
                    pi.setPackageName(packageInfo.packageName);
                    pi.setAppName(packageInfo.applicationInfo.loadLabel(packageManager).toString());
                    pi.setLastUpdateTime(packageInfo.lastUpdateTime);
                    pi.setFirstInstallTime(packageInfo.firstInstallTime);
                    //非系统应用 添加
                    pi.setPackageSign(PackageSignUtil.getSign(context, pi.getPackageName()));
                    packageList.add(pi);
                }
            }
            isQueryApkInfo = true;
        } catch (Exception e) {
        }
        return packageList;
    }
}
