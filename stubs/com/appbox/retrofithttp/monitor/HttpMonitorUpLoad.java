// Stand-in for the maker's HTTP monitor upload: a plain stand-in that keeps and logs the request statuses it is given.
package com.appbox.retrofithttp.monitor;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HttpMonitorUpLoad {
    public static final List<Status> DATA = Collections.synchronizedList(new ArrayList<>());

    public void addData(Status status) {
        DATA.add(status);
        Log.d("HttpMonitorUpLoad", String.valueOf(status));
    }

    public static class Status {
        public final String uri;
        public final int code;
        public final long duration;

        public Status(String uri, int code, long duration) {
            this.uri = uri;
            this.code = code;
            this.duration = duration;
        }

        @Override
        public String toString() {
            return uri + " code=" + code + " duration=" + duration;
        }
    }
}
