/*
 * Configures the shared RetrofitHttpManager at application start. It sets 60-second read and
 * connect timeouts, three retries with a 500 ms retry delay increase, a base URL, empty common
 * headers and params, and gzip, header and common-parameter interceptors. The common-parameter
 * interceptor reads the user ID from GameApplication.mUserinfo each time it needs it.
 */
package com.galvetor.mbxj.utils;

import android.app.Application;

import com.appbox.retrofithttp.ConfigInterface;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.interceptors.GzipRequestInterceptor;
import com.appbox.retrofithttp.interceptors.HttpHeaderInterceptor;
import com.appbox.retrofithttp.interceptors.UrlCommonParamsInterceptor;
import com.appbox.retrofithttp.model.HttpHeaders;
import com.appbox.retrofithttp.model.HttpParams;
import com.g.is.UserInfo;
import com.galvetor.mbxj.GameApplication;

public class RetrofitUtils {

    public static void init(Application context) {
        RetrofitHttpManager.init(context);

        RetrofitHttpManager.getInstance()
                .debug("RetrofitHttpManager", false)
                .setReadTimeOut(60000)
                .setConnectTimeout(60000)
                .setRetryCount(3).setRetryIncreaseDelay(500)
                .setBaseUrl("http://api.example/")
                .addCommonHeaders(new HttpHeaders())
                .addCommonParams(new HttpParams())
                .addInterceptor(new GzipRequestInterceptor())
                .addInterceptor(new HttpHeaderInterceptor())
                .addInterceptor(new UrlCommonParamsInterceptor(new ConfigInterface() {

                    @Override
                    public String getUserId() {
                        // Parses the stored user JSON on each call; a missing or malformed value
                        // gives an empty user ID instead of failing the request.
                        try {
                            return UserInfo.fromJson(GameApplication.mUserinfo).getUserId();
                        } catch (Exception e) {
                            return "";
                        }
                    }

                    @Override
                    public String getYId() {
                        // Always empty here.
                        return "";
                    }
                }));
    }
}
