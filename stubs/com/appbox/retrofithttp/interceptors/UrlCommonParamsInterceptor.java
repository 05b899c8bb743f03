// Stand-in for the maker's HTTP library: adds the common params, user_id and yid to each request's URL.
package com.appbox.retrofithttp.interceptors;

import com.appbox.retrofithttp.ConfigInterface;
import com.appbox.retrofithttp.RetrofitHttpManager;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UrlCommonParamsInterceptor implements Interceptor {
    private final ConfigInterface config;

    public UrlCommonParamsInterceptor(ConfigInterface config) {
        this.config = config;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request r = chain.request();
        Map<String, String> params = new LinkedHashMap<>(RetrofitHttpManager.getInstance().getCommonParams().map);
        params.put("user_id", config.getUserId());
        params.put("yid", config.getYId());
        HttpUrl.Builder url = r.url().newBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() != null) {
                url.setQueryParameter(e.getKey(), e.getValue());
            }
        }
        return chain.proceed(r.newBuilder().url(url.build()).build());
    }
}
