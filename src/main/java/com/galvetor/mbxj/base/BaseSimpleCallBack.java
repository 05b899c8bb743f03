/*
 * A CallBack whose error and success handlers only write a debug log line, the error with its code
 * and message; subclasses override either to act.
 */
package com.galvetor.mbxj.base;

import com.appbox.baseutils.LogOut;
import com.appbox.retrofithttp.callback.CallBack;
import com.appbox.retrofithttp.exception.ApiException;

public class BaseSimpleCallBack<T> extends CallBack<T> {
    @Override
    public void onError(ApiException e) {
        LogOut.debug("BaseSimpleCallBack", "onError " + e.getCode() + " " + e.getMessage());
    }

    @Override
    public void onSuccess(T t) {
        LogOut.debug("BaseSimpleCallBack", "onSuccess " + t);
    }
}
