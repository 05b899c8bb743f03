// Stand-in for the maker's HTTP library: a request callback, called on the main thread; both methods do nothing by default.
package com.appbox.retrofithttp.callback;

import com.appbox.retrofithttp.exception.ApiException;

public abstract class CallBack<T> {
    public void onError(ApiException e) {
    }

    public void onSuccess(T t) {
    }
}
