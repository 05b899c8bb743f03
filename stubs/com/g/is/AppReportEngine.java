// Stand-in for the maker's reporting SDK (com.g.is), which reports to the maker's log server: a plain stand-in that logs each event.
package com.g.is;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppReportEngine {
    private static final AppReportEngine INSTANCE = new AppReportEngine();
    private AppCustomController controller;

    public static void initialize(Context context, CBuilder builder) {
        INSTANCE.controller = builder.controller;
    }

    public static AppReportEngine getAppReportEngine() {
        return INSTANCE;
    }

    public void onEvent(String name, Map<String, String> params) {
        log("onEvent", name, params);
    }

    public void onEventNow(String name, Map<String, String> params) {
        log("onEventNow", name, params);
    }

    private void log(String method, String name, Map<String, String> params) {
        String user = "";
        if (controller != null) {
            UserInfo info = controller.getUserInfo();
            user = " user=" + (info == null ? null : info.getUserId()) + " oaid=" + controller.getOaid();
        }
        Log.i("AppReportEngine", method + " " + name + " " + params + user);
    }

    public static class CBuilder {
        private AppCustomController controller;

        public CBuilder setChannel(String channel) {
            return this;
        }

        public CBuilder setDebug(boolean debug) {
            return this;
        }

        public CBuilder setProject(String project) {
            return this;
        }

        public CBuilder setLogStoreName(String logStoreName) {
            return this;
        }

        public CBuilder setAppCustomController(AppCustomController controller) {
            this.controller = controller;
            return this;
        }
    }
}
