// Stand-in for the maker's HTTP library: after init(), RetrofitHttpManager's client keeps cookies in memory.
package com.appbox.retrofithttp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class CookieUtils implements CookieJar {
    static CookieUtils jar;
    private final Map<String, Cookie> store = new ConcurrentHashMap<>();

    public static synchronized void init() {
        if (jar == null) {
            jar = new CookieUtils();
        }
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        for (Cookie c : cookies) {
            store.put(c.domain() + c.path() + ";" + c.name(), c);
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> out = new ArrayList<>();
        for (Cookie c : store.values()) {
            if (c.matches(url) && c.expiresAt() > System.currentTimeMillis()) {
                out.add(c);
            }
        }
        return out;
    }
}
