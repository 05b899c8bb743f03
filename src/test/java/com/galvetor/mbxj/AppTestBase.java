package com.galvetor.mbxj;

import android.content.SharedPreferences;

import com.galvetor.mbxj.boxtracker.ReportHandler;
import com.galvetor.mbxj.utils.OAIDUtils;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** Runs GameApplication as Robolectric creates it, with MainActivity's channel handler, and plays the Dart side. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected GameApplication app;
    protected ActivityController<MainActivity> activity;

    /** The app's statics outlive one test in Robolectric's sandbox: give each test a fresh process. */
    @Before
    public void freshProcess() throws Exception {
        settle();
        app = (GameApplication) RuntimeEnvironment.getApplication();
        setStatic(OAIDUtils.class, "mInstance", null);
        setStatic(OAIDUtils.class, "loadOAIDListener", null);
        Field engines = ReportHandler.class.getDeclaredField("reportEngines");
        engines.setAccessible(true);
        engines.set(ReportHandler.getInstance(), null);
        ReportHandler.coreDataEngine = null;
        GameApplication.isAdInit = false;
        GameApplication.mUserinfo = null;
        MethodChannelPlugin.callFlutterOaid = null;
        MethodChannelPlugin.userId = null;
        MethodChannelPlugin.createTime = null;
    }

    /** Cache threads still running would write into the next test's app; settle() in freshProcess waits for onCreate's. */
    @After
    public void drain() throws InterruptedException {
        settle();
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected MainActivity launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        return activity.get();
    }

    /** A later launch: the first launch's setup is done, then GameApplication starts again. */
    protected void laterLaunch(String cachedOaid) {
        prefs("file_user_data").edit().putBoolean("is_first_enter", false).commit();
        prefs("file_oaid").edit().putString("key_oaid_content", cachedOaid).commit();
        app.onCreate();
    }

    protected SharedPreferences prefs(String file) {
        return app.getSharedPreferences(file, 0);
    }

    /** Waits for the event tracker's cache threads. */
    protected static void settle() throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("ThreadPriorityFactory-tracker_cache")) {
                t.join(5000);
            }
        }
    }

    /** Runs the main looper on, letting background work (network callbacks) arrive between steps. */
    protected static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    protected static List<String> logs(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.add(item.msg);
        }
        return out;
    }

    protected static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Sends METHOD with ARGS on "channel/home", as the Dart side does, and runs the main looper. */
    protected Reply call(String method, Object args) {
        if (activity == null) {
            launch();
        }
        Reply reply = new Reply();
        activity.get().getFlutterEngine().getDartExecutor().send("channel/home", new MethodCall(method, args), reply);
        ShadowLooper.idleMainLooper();
        return reply;
    }

    /** What came back to the Dart side: kind is success, error or notImplemented; null while no reply. */
    protected static class Reply implements MethodChannel.Result {
        public String kind;
        public Object value;
        public String code;
        public String message;

        @Override
        public void success(Object result) {
            kind = "success";
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            kind = "error";
            code = errorCode;
            message = errorMessage;
            value = errorDetails;
        }

        @Override
        public void notImplemented() {
            kind = "notImplemented";
        }
    }
}
