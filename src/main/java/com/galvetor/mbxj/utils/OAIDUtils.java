/*
 * Fetches the device OAID through MdidSdkHelper and caches it in GlobalConfig and shared
 * preferences, reporting each stage as a u_get_oaid_new tracker event. requestOAIDConf downloads
 * an AES-encrypted, Base64-wrapped certificate from the server and saves it; when asked to, it
 * then calls loadOAID whatever the outcome. loadOAID uses isGetOAID to block a second fetch while
 * one is running, then calls getOaidBySDK. That method initialises the certificate until it
 * succeeds, starts the SDK, and for the listed failure codes calls onSupport itself with an empty
 * supplier. onSupport clears the flag, stores a non-empty OAID and notifies the shared static
 * listener on the main thread.
 */
package com.galvetor.mbxj.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.appbox.baseutils.AesUtils;
import com.appbox.baseutils.ContextUtils;
import com.appbox.baseutils.GlobalConfig;
import com.appbox.baseutils.LogOut;
import com.appbox.baseutils.SharePreferenceUtil;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.exception.ApiException;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;
import com.galvetor.mbxj.base.BaseSimpleCallBack;
import com.galvetor.mbxj.boxtracker.MultiProcessBoxTracker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * A process-wide singleton that passes itself to InitSdk as the IIdentifierListener, so
 * asynchronous SDK results arrive in onSupport.
 */
public class OAIDUtils implements IIdentifierListener {
    private static final String TAG = "OAIDUtils";
    private static volatile OAIDUtils mInstance;

    /**
     * Writes a static field, so every caller shares one listener and each call replaces the last;
     * returns the static singleton field rather than this.
     */
    public OAIDUtils setLoadOAIDListener(LoadOAIDListener loadOAIDListener) {
        this.loadOAIDListener = loadOAIDListener;
        return mInstance;
    }

    private static LoadOAIDListener loadOAIDListener;

    /**
     * Double-checked locking over the volatile mInstance, so at most one instance is built even
     * when threads race here.
     */
    public static OAIDUtils getInstance() {
        if (mInstance == null) {
            synchronized (OAIDUtils.class) {
                if (mInstance == null) {
                    mInstance = new OAIDUtils();
                }
            }
        }
        return mInstance;
    }

    /**
     * Becomes true only when InitCert reports success, so a failed certificate init is tried again
     * on the next getOaidBySDK call.
     */
    private boolean isCertInit = false;

    /**
     * 是否打开日志
     */
    public boolean isSDKLogOn = GlobalConfig.LOG_ENABLE;

    public String getOaid() {
        return oaid;
    }

    /**
     * Overwritten by every onSupport call that has a non-null supplier, even when the value is
     * empty.
     */
    private String oaid = "";

    /**
     * Blocks a second requestOAIDConf while a server request is outstanding; both callbacks clear
     * it.
     */
    private boolean isLoading = false;
    /**
     * Set by loadOAID and cleared by onSupport or by an unknown InitSdk code, so only one SDK
     * fetch runs at a time.
     */
    private boolean isGetOAID = false;
    //请求的时间
    private long requestTime = 0;

    /**
     * 获取自己的服务器返回的数据
     */

    public void requestOAIDConf(boolean isLoad) {
        LogOut.debug(TAG, isLoading + " requestOAIDConf " + isLoad);
        if (isLoading) {
            return;
        }
        isLoading = true;
        // The "time" values in the load_success and get_oaid_success events are measured from this
        // moment.
        requestTime = System.currentTimeMillis();
        RetrofitHttpManager.get(URL_PEM).execute(new BaseSimpleCallBack<String>() {

            @Override
            public void onError(ApiException apiException) {
                super.onError(apiException);
                isLoading = false;
                Log.i(TAG, "URL_PEM onError " + apiException);
                // A network failure still leads to an OAID fetch, using whatever certificate
                // loadPemFromAssetFile finds.
                if (isLoad) {
                    loadOAID();
                }
                HashMap<String, String> eventParams = new HashMap<>();
                eventParams.put("status", "error");
                eventParams.put("error", apiException.getMessage());
                MultiProcessBoxTracker.onEvent("u_get_oaid_new", eventParams);
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                isLoading = false;
                Log.i(TAG, "URL_PEM onSuccess = " + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int nCode = jsonObject.getInt("code");
                    // Only code 1 carries a certificate: data is decrypted with AesUtils and
                    // Base64-decoded into PEM text, then saved under key_oaid_pem, where
                    // loadPemFromAssetFile prefers it to the bundled asset at the next certificate
                    // init.
                    if (nCode == 1) {
                        String data = jsonObject.optString("data");
                        String decode = AesUtils.decrypt(data);
                        //获取打开的证书
                        String pem = new String(Base64.decode(decode, Base64.DEFAULT));
                        LogOut.debug(TAG, pem);
                        SharePreferenceUtil.saveString("file_oaid", "key_oaid_pem", pem);
                        HashMap<String, String> eventParams = new HashMap<>();
                        eventParams.put("status", "load_success");
                        eventParams.put("time", "" + (System.currentTimeMillis() - requestTime));
                        MultiProcessBoxTracker.onEvent("u_get_oaid_new", eventParams);
                    }
                    // Any other code still goes on to loadOAID, using the previously saved or
                    // bundled certificate.
                    if (isLoad) {
                        loadOAID();
                    }
                } catch (Exception e) {
                    // A malformed body or a failed decryption is only logged; loadOAID still runs
                    // when it was requested.
                    LogOut.debug(TAG, e.getMessage());
                    if (isLoad) {
                        loadOAID();
                    }
                }
            }
        });
    }

    public void loadOAID() {
        // Keeps a start time when loadOAID is called without requestOAIDConf, so the success
        // event's time is still measured.
        if (requestTime == 0) {
            requestTime = System.currentTimeMillis();
        }
        if (isGetOAID) {
            return;
        }
        isGetOAID = true;
        getOaidBySDK(ContextUtils.getApplicationContext());
    }

    public void getOaidBySDK(Context cxt) {
        LogOut.debug(TAG, "OAIDUtils getDeviceIds   " + isCertInit + "  ");
        if (!isCertInit) {
            try {
                // The asset name is the package name plus .cert.pem, for example
                // com.galvetor.mbxj.cert.pem. Errors thrown by the SDK are caught here so the SDK
                // calls below still run.
                isCertInit = MdidSdkHelper.InitCert(cxt, loadPemFromAssetFile(cxt, cxt.getPackageName() + _ASSET_FILE_NAME_CERT));
            } catch (Error e) {
                e.printStackTrace();
            }
            if (!isCertInit) {
                LogOut.debug(TAG, "getDeviceIds: cert init failed");
            }
        }

        //初始化SDK
        try {
            // Wrapped in its own try so an Error here does not skip InitSdk.
            MdidSdkHelper.setGlobalTimeout(5000);
        } catch (Error e) {
            e.printStackTrace();
        }
        //InitSdk 若接口出现异常会直接 throw Error
        int code = 0;
        // If InitSdk throws, code stays 0, which falls to the unknown branch below and clears
        // isGetOAID so a later loadOAID can try again.
        try {
            code = MdidSdkHelper.InitSdk(cxt, isSDKLogOn, this);
            LogOut.debug(TAG, "OAIDUtils code   " + code + "  ");

        } catch (Error e) {
            e.printStackTrace();
            LogOut.debug(TAG, "OAIDUtils error " + e.getMessage() + "  ");
        }
        HashMap<String, String> eventParams = new HashMap<>();
        eventParams.put("status", "get_oaid_call");
        eventParams.put("code", "" + code);
        MultiProcessBoxTracker.onEvent("u_get_oaid_new", eventParams);
        // An empty supplier whose OAID is blank, so onSupport stores nothing but still notifies
        // the listener.
        IdSupplierImpl idSupplier = new IdSupplierImpl();
        // 失败的结果码会用空的 IdSupplier 直接回调 onSupport
        if (code == 1008616) {
            LogOut.debug(TAG, "cert not init or check not pass");
            onSupport(idSupplier);
        } else if (code == 1008612) {
            LogOut.debug(TAG, "device not supported");
            onSupport(idSupplier);
        } else if (code == 1008613) {
            LogOut.debug(TAG, "failed to load config file");
            onSupport(idSupplier);
        } else if (code == 1008611) {
            LogOut.debug(TAG, "manufacturer not supported");
            onSupport(idSupplier);
        } else if (code == 1008615) {
            LogOut.debug(TAG, "sdk call error");
            onSupport(idSupplier);
        } else if (code == 1008614) {
            // 获取接口是异步的，结果会在回调中返回
            Log.i(TAG, "result delay (async)");
        } else if (code == 1008610) {
            // For this code and the async one, isGetOAID stays true until the SDK calls onSupport.
            Log.i(TAG, "result ok (sync)");// 获取接口是同步的
        } else {
            // unknown error
            LogOut.debug(TAG, "getDeviceIds: unknown code: " + code);
            // Only this branch clears isGetOAID here, and it does not notify the listener.
            isGetOAID = false;
        }
    }

    @Override
    public void onSupport(IdSupplier idSupplier) {
        // Cleared first, even for a null supplier, so a later loadOAID can fetch again.
        isGetOAID = false;
        if (idSupplier == null) {
            LogOut.debug(TAG, "onSupport: supplier is null");
            return;
        }
        // getOaid reflects this latest value, while GlobalConfig and preferences are written only
        // when it is non-empty.
        oaid = idSupplier.getOAID();
        LogOut.debug(TAG, "oaid " + oaid);
        // A failure code hands in an empty supplier: the stored OAID stays and no success is reported.
        if (!TextUtils.isEmpty(oaid)) {
            GlobalConfig.instance().setOAID(oaid);
            SharePreferenceUtil.saveString("file_oaid", "key_oaid_content", oaid);

            HashMap<String, String> eventParams = new HashMap<>();
            eventParams.put("status", "get_oaid_success");
            eventParams.put("time", "" + (System.currentTimeMillis() - requestTime));
            MultiProcessBoxTracker.onEvent("u_get_oaid_new", eventParams);
        }
        // Posted to the main looper on every path except a null supplier, which has already
        // returned above.
        handler.post(() -> {
            if (loadOAIDListener != null) {
                loadOAIDListener.onLoad();
            }
        });
    }

    /**
     * 加载cert证书，优先使用已保存的证书，否则从assets中读取
     */
    public static String loadPemFromAssetFile(Context context, String assetsFileName) {
        // A certificate saved by requestOAIDConf wins; the asset is read only when none is stored.
        String pem = SharePreferenceUtil.getString("file_oaid", "key_oaid_pem", "");
        LogOut.debug(TAG, "loadPemFromAssetFile by sp " + pem);
        if (!TextUtils.isEmpty(pem)) {
            return pem;
        }
        try (InputStream in = context.getAssets().open(assetsFileName);
             BufferedReader br = new BufferedReader(new InputStreamReader(in))) {
            String line;
            StringBuilder builder = new StringBuilder();
            // Appends a newline after each line because readLine strips line endings and PEM text
            // is line-based.
            while ((line = br.readLine()) != null) {
                builder.append(line).append('\n');
            }
            LogOut.debug(TAG, "loadPemFromAssetFile by location " + builder.toString());
            return builder.toString();
        } catch (IOException e) {
            Log.e(TAG, "loadPemFromAssetFile failed " + e.getMessage());
            // An unreadable asset gives an empty string, which is then passed to InitCert.
            return "";
        }

    }

    /**
     * Bound to the main looper so listener callbacks run on the UI thread even when the SDK
     * replies on another thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    public static final String _ASSET_FILE_NAME_CERT = ".cert.pem";
    public static final String URL_PEM = "https://config.example/pem";

}
