// Stand-in for the maker's HTTP library: gzips request bodies that have no Content-Encoding yet.
package com.appbox.retrofithttp.interceptors;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

public class GzipRequestInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request r = chain.request();
        RequestBody body = r.body();
        if (body == null || r.header("Content-Encoding") != null) {
            return chain.proceed(r);
        }
        Buffer buf = new Buffer();
        try (BufferedSink sink = Okio.buffer(new GzipSink(buf))) {
            body.writeTo(sink);
        }
        return chain.proceed(r.newBuilder().header("Content-Encoding", "gzip")
                .method(r.method(), RequestBody.create(buf.readByteString(), body.contentType())).build());
    }
}
