// Stand-in for the maker's HTTP library: common settings and GET requests on OkHttp, answered on the main thread.
package com.appbox.retrofithttp;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.appbox.retrofithttp.callback.CallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.appbox.retrofithttp.model.HttpHeaders;
import com.appbox.retrofithttp.model.HttpParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RetrofitHttpManager {
    private static RetrofitHttpManager instance;
    private final HttpHeaders headers = new HttpHeaders();
    private final HttpParams params = new HttpParams();
    private final List<Interceptor> interceptors = new ArrayList<>();
    private long readTimeOut = 10000;
    private long connectTimeout = 10000;
    private String baseUrl;

    public static synchronized void init(Application app) {
        instance = new RetrofitHttpManager();
    }

    public static synchronized RetrofitHttpManager getInstance() {
        if (instance == null) {
            instance = new RetrofitHttpManager();
        }
        return instance;
    }

    // Logging (debug) and retries (setRetryCount, setRetryIncreaseDelay) are not part of this stand-in: accepted, not used.
    public RetrofitHttpManager debug(String tag, boolean debug) {
        return this;
    }

    public RetrofitHttpManager setReadTimeOut(long ms) {
        readTimeOut = ms;
        return this;
    }

    public RetrofitHttpManager setConnectTimeout(long ms) {
        connectTimeout = ms;
        return this;
    }

    public RetrofitHttpManager setRetryCount(int count) {
        return this;
    }

    public RetrofitHttpManager setRetryIncreaseDelay(long ms) {
        return this;
    }

    public RetrofitHttpManager setBaseUrl(String url) {
        baseUrl = url;
        return this;
    }

    public RetrofitHttpManager addCommonHeaders(HttpHeaders h) {
        headers.map.putAll(h.map);
        return this;
    }

    public RetrofitHttpManager addCommonParams(HttpParams p) {
        params.map.putAll(p.map);
        return this;
    }

    public RetrofitHttpManager addInterceptor(Interceptor interceptor) {
        interceptors.add(interceptor);
        return this;
    }

    public HttpHeaders getCommonHeaders() {
        return headers;
    }

    public HttpParams getCommonParams() {
        return params;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    private OkHttpClient client() {
        OkHttpClient.Builder b = new OkHttpClient.Builder()
                .readTimeout(readTimeOut, TimeUnit.MILLISECONDS)
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        b.interceptors().addAll(interceptors);
        if (CookieUtils.jar != null) {
            b.cookieJar(CookieUtils.jar);
        }
        return b.build();
    }

    public static class GetRequest {
        private final String url;

        GetRequest(String url) {
            this.url = url;
        }

        @SuppressWarnings("unchecked")
        public <T> void execute(CallBack<T> callBack) {
            RetrofitHttpManager m = getInstance();
            HttpUrl full = m.baseUrl == null ? HttpUrl.get(url) : HttpUrl.get(m.baseUrl).resolve(url);
            Handler main = new Handler(Looper.getMainLooper());
            m.client().newCall(new Request.Builder().url(full).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    main.post(() -> callBack.onError(new ApiException(-1, e.getMessage())));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try (Response r = response) {
                        if (!r.isSuccessful()) {
                            main.post(() -> callBack.onError(new ApiException(r.code(), r.message())));
                            return;
                        }
                        String body = r.body().string();
                        main.post(() -> callBack.onSuccess((T) body));
                    } catch (IOException e) {
                        onFailure(call, e);
                    }
                }
            });
        }
    }
}
