// Stand-in for the maker's HTTP library: headers added to every request.
package com.appbox.retrofithttp.model;

import java.util.LinkedHashMap;

public class HttpHeaders {
    public final LinkedHashMap<String, String> map = new LinkedHashMap<>();

    public void put(String key, String value) {
        map.put(key, value);
    }
}
