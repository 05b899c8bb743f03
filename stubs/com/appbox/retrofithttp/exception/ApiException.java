// Stand-in for the maker's HTTP library: a failed request, with the HTTP code (-1 for a network error).
package com.appbox.retrofithttp.exception;

public class ApiException extends Exception {
    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
