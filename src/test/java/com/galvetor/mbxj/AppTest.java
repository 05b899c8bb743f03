/*
 * Robolectric tests of GameApplication's start-up, the OAID lookup, the event tracker and report
 * engines, and MainActivity's splash and channel wiring. AppTestBase resets the app's statics
 * before each test and waits for tracker cache threads after it. Results are read back from shared
 * preferences, from the lines ShadowLog captured per tag, and from the shadowed main looper. The
 * timing tests move the looper's clock to just before and just after a delay. ShadowMdid lets a
 * test pick the code that the device-ID SDK's init returns.
 */
package com.galvetor.mbxj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.appbox.baseutils.ActivityManagerUtils;
import com.appbox.baseutils.AesUtils;
import com.appbox.baseutils.GlobalConfig;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.galvetor.mbxj.boxtracker.CoreReportEngine;
import com.galvetor.mbxj.boxtracker.MultiProcessBoxTracker;
import com.galvetor.mbxj.boxtracker.ReportEngine;
import com.galvetor.mbxj.boxtracker.ReportHandler;
import com.galvetor.mbxj.utils.CommonUtil;
import com.galvetor.mbxj.utils.OAIDUtils;
import com.galvetor.mbxj.utils.RetrofitUtils;

import io.flutter.embedding.android.FlutterActivityLaunchConfigs.BackgroundMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

public class AppTest extends AppTestBase {
    /**
     * The preference file and key where tracker events wait until report_init is set, and the log
     * tag whose lines record the events actually sent.
     */
    static final String U = "file_user_data", CACHE = "key_tracker_cache", AE = "AppReportEngine";

    // A second sandbox may not load GameApplication's native library again (one class loader per
    // library): instrumenting GameApplication lets Robolectric make its System.loadLibrary a no-op.
    static final String MDID = "com.bun.miitmdid", GAME_APP = "com.galvetor.mbxj.GameApplication";

    /**
     * Replaces MdidSdkHelper.InitSdk in tests that list it in Config: the call returns the code
     * the test set and never calls the listener.
     */
    @Implements(MdidSdkHelper.class)
    public static class ShadowMdid {
        /**
         * Static, so it keeps its last value across tests in the sandbox; each test using the
         * shadow sets it first.
         */
        static int code;

        @Implementation
        protected static int InitSdk(Context c, boolean logOn, IIdentifierListener l) {
            return code;
        }
    }

    /**
     * Builds a map from alternating keys and values; m() gives an empty map, and an odd count
     * throws ArrayIndexOutOfBoundsException on the last key.
     */
    static Map<String, String> m(String... kv) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put(kv[i], kv[i + 1]);
        return map;
    }

    /**
     * Polls done, moving the main looper 50 ms between checks, for up to 20 s of wall time. It
     * then asserts done, so a timeout fails the test instead of hanging.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) idle(50);
        assertTrue(done.getAsBoolean());
    }

    /**
     * Returns the first line starting with prefix, or null, which callers then assert against.
     */
    static String first(List<String> lines, String prefix) {
        for (String s : lines) if (s.startsWith(prefix)) return s;
        return null;
    }

    /**
     * Moves the main looper's clock to an absolute uptime: from a clock at 1010, idleUntil(2999)
     * idles 1989 ms.
     */
    static void idleUntil(long uptime) {
        ShadowLooper.idleMainLooper(uptime - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
    }

    @Test
    public void firstLaunchCachesAppInitEvent() throws Exception {
        // The test process carries the package name, and the start-up log records it as the UI
        // process.
        assertTrue(logs("GameApplicationTagcchen").contains("isUiProcess--------------com.galvetor.mbxj true"));
        assertTrue(GameApplication.isUiProcess(GameApplication.getCurrentProcessName(app)));
        // A name with a colon suffix is judged a secondary process.
        assertFalse(GameApplication.isUiProcess("com.galvetor.mbxj:remote"));
        // On a first launch the only cached event is the ad-init timing; it stays cached because
        // report_init is unset, as the last assert checks.
        JSONArray cache = new JSONArray(prefs(U).getString(CACHE, "[]"));
        assertEquals(1, cache.length());
        JSONObject e = new JSONObject(cache.getString(0));
        assertEquals("b_application_ad_init", e.getString("event_name"));
        JSONObject p = new JSONObject(e.getString("params"));
        long d = p.getLong("duration"), w = p.getLong("wait_time");
        // wait_time is part of duration: duration 120 with wait_time 30 passes, while wait_time
        // 150 would fail.
        assertTrue(w >= 0 && w <= d);
        assertFalse(prefs(U).contains("report_init"));
    }

    // A secondary process keeps its WebView data apart from the UI process
    @Test
    public void secondaryProcessGetsWebViewDirectorySuffix() throws Exception {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Makes the process list show only this pid under a secondary name, so the process-name
        // lookup in onCreate resolves to it.
        shadowOf(am).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo("com.galvetor.mbxj:remote", Process.myPid(), null)));
        // Runs onCreate again on the same app object so it reads the new process name.
        app.onCreate();
        Class<?> factory = Class.forName("android.webkit.WebViewFactory");
        // WebViewFactory keeps the suffix in a private static; reading it by reflection shows
        // onCreate set it to the full process name.
        assertEquals("com.galvetor.mbxj:remote", ReflectionHelpers.callStaticMethod(factory, "getDataDirectorySuffix"));
        // Clears the static so the suffix does not carry into later tests in this sandbox.
        ReflectionHelpers.setStaticField(factory, "sDataDirectorySuffix", null);
    }

    // With the SDK answering "async" the background refresh keeps the cached OAID
    @Test
    @Config(shadows = ShadowMdid.class, instrumentedPackages = {MDID, GAME_APP})
    public void loadOaidWithAndWithoutCachedOaid() throws Exception {
        // First pass, with an empty cached OAID: right after onCreate neither isAdInit nor
        // report_init is set, and only running the looper's queued work completes the init.
        ShadowMdid.code = 1008616;
        laterLaunch("");
        assertFalse(GameApplication.isAdInit);
        assertFalse(prefs(U).contains("report_init"));
        ShadowLooper.idleMainLooper();
        assertTrue(GameApplication.isAdInit);
        assertTrue(prefs(U).getBoolean("report_init", false));

        // Undoes what the first pass set, so the second pass shows its own effects.
        GameApplication.isAdInit = false;
        ReportHandler.coreDataEngine = null;
        prefs(U).edit().remove("report_init").commit();
        // Second pass, with a cached OAID: init completes within onCreate without idling the
        // looper, and the cached value becomes the global OAID.
        ShadowMdid.code = 1008614;
        laterLaunch("oaid-1");
        assertEquals("oaid-1", GlobalConfig.instance().getOAID());
        assertTrue(GameApplication.isAdInit);
        assertTrue(prefs(U).getBoolean("report_init", false));
        assertNotNull(ReportHandler.coreDataEngine);
        // The SDK refresh still logs a result later; the cached OAID must be unchanged after it.
        await(() -> logs("OAIDUtils").contains("result delay (async)"));
        assertEquals("oaid-1", GlobalConfig.instance().getOAID());
    }

    @Test
    public void splashShownThenHandedOverAfter2s() {
        // t0 and t1 bracket the launch, because the 2 s delay starts somewhere inside setup. The
        // handover falls between t0+2000 and t1+2000, so t0+1999 is before it and t1+2000 is after
        // it. For example, t0=100 and t1=110 give checks at 2099 and 2110.
        long t0 = SystemClock.uptimeMillis();
        MainActivity a = launch();
        long t1 = SystemClock.uptimeMillis();
        ViewGroup content = a.findViewById(android.R.id.content);
        // Inflating the layout on its own gives the splash colour to compare against.
        View splash = LayoutInflater.from(a).inflate(R.layout.splash_view, null);
        int splashColor = ((ColorDrawable) splash.getBackground()).getColor();
        assertEquals(splashColor, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
        idleUntil(t0 + 1999);
        assertEquals(splashColor, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
        idleUntil(t1 + 2000);
        // After the handover the content holds one child, now transparent, and the activity runs
        // in transparent background mode.
        assertEquals(1, content.getChildCount());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
        assertEquals(BackgroundMode.transparent, a.getBackgroundMode());
    }

    @Test
    public void engineGetsChannelHandlerAndBannerView() {
        MainActivity a = launch();
        // A reply here shows the channel handler is registered on this activity's engine.
        Reply r = call("getVersionName", null);
        assertEquals("success", r.kind);
        assertEquals("1.0.1.0", r.value);
        // Any view id with null args yields the same shared banner instance.
        View banner = a.getFlutterEngine().getPlatformViewsController().getRegistry()
                .getFactory("bannerAdView").create(a, 7, null).getView();
        assertSame(MethodChannelPlugin.bannerAdView, banner);
    }

    @Test
    public void laterLaunchWithoutAdInitPostsOaidRunnable() {
        // First launch, with is_first_enter unset: no OAID runnable is posted.
        launch();
        assertFalse(MethodChannelPlugin.handler.hasCallbacks(MethodChannelPlugin.oaidRunnable));
        // Later launch with ad init already done: still none.
        prefs(U).edit().putBoolean("is_first_enter", false).commit();
        GameApplication.isAdInit = true;
        launch();
        assertFalse(MethodChannelPlugin.handler.hasCallbacks(MethodChannelPlugin.oaidRunnable));
        // Later launch without ad init: the runnable is posted with a 500 ms delay, bracketed by
        // t0 and t1 as in the splash test.
        GameApplication.isAdInit = false;
        long t0 = SystemClock.uptimeMillis();
        launch();
        long t1 = SystemClock.uptimeMillis();
        assertTrue(MethodChannelPlugin.handler.hasCallbacks(MethodChannelPlugin.oaidRunnable));
        idleUntil(t0 + 499);
        assertTrue(MethodChannelPlugin.handler.hasCallbacks(MethodChannelPlugin.oaidRunnable));
        idleUntil(t1 + 500);
        assertFalse(MethodChannelPlugin.handler.hasCallbacks(MethodChannelPlugin.oaidRunnable));
    }

    @Test
    public void activityLifecycleEventsAndCurrentActivity() {
        // Set first so the lifecycle events are sent rather than cached.
        prefs(U).edit().putBoolean("report_init", true).commit();
        MainActivity a = launch();
        assertSame(a, ActivityManagerUtils.getInstance().getCurrentActivity());
        // setup resumes the activity and pause() pauses it, yet the expected list has no resumed
        // or paused entry.
        activity.pause().stop().destroy();
        List<String> names = new ArrayList<>();
        for (String s : logs(AE)) {
            if (!s.contains("b_activity_on_")) continue;
            assertTrue(s, s.contains("activity_name=com.galvetor.mbxj.MainActivity"));
            // Lines read "onEvent <name> {...}", so the second space-separated token is the event
            // name.
            names.add(s.split(" ")[1]);
        }
        assertEquals(Arrays.asList("b_activity_on_created", "b_activity_on_started",
                "b_activity_on_stopped", "b_activity_on_destroyed"), names);
    }

    @Test
    public void eventsCachedUntilReportInitThenFlushedInOrder() throws Exception {
        // Drops what start-up cached, so array indexes count only this test's events.
        prefs(U).edit().remove(CACHE).commit();
        MultiProcessBoxTracker.onEvent("e1", m("k", "1"));
        // settle waits for each cache thread, so e1 is stored before e2 and their order in the
        // array is fixed.
        settle();
        MultiProcessBoxTracker.onEvent("e2", m("k", "2"));
        settle();
        // An absent key would read as an empty string, which JSONArray rejects, failing the test.
        JSONArray cache = new JSONArray(prefs(U).getString(CACHE, ""));
        assertEquals(2, cache.length());
        JSONObject e1 = new JSONObject(cache.getString(0));
        assertEquals("e1", e1.getString("event_name"));
        // params is itself a JSON string inside the event object.
        assertEquals("1", new JSONObject(e1.getString("params")).getString("k"));
        assertTrue(logs(AE).isEmpty());
        // Adds e3 to e22 with no wait in between, e22 with null params; all 22 must be in the
        // cache after one settle.
        for (int i = 3; i < 23; i++) {
            MultiProcessBoxTracker.onEvent("e" + i, i == 22 ? null : m("k", "" + i));
        }
        settle();
        assertEquals(22, new JSONArray(prefs(U).getString(CACHE, "")).length());

        // Once report_init is set, the live event is sent and the cache is flushed before onEvent
        // returns: 1 + 22 = 23 lines. The live event comes first, then the cached ones in stored
        // order, so line i carries k=i for i from 0 to 2.
        prefs(U).edit().putBoolean("report_init", true).commit();
        MultiProcessBoxTracker.onEvent("live", m("k", "0"));
        List<String> sent = logs(AE);
        String[] order = {"live", "e1", "e2"};
        assertEquals(sent.toString(), 23, sent.size());
        // e22, cached with null params, is still sent, with a parameter map that begins with
        // device_id.
        assertNotNull(sent.toString(), first(sent, "onEvent e22 {device_id="));
        for (int i = 0; i < 3; i++) {
            String s = sent.get(i);
            assertTrue(s, s.startsWith("onEvent " + order[i] + " ") && s.contains("k=" + i));
            assertTrue(s, s.contains("device_id=" + GlobalConfig.instance().getDeviceID()));
        }
        // After the flush the key holds an empty string rather than being removed.
        assertEquals("", prefs(U).getString(CACHE, null));
    }

    @Test
    public void pageEventsDroppedOnFirstEnterThenSent() {
        // While is_first_enter is unset, page resume and pause send nothing.
        MultiProcessBoxTracker.onPageResume("p_a", m());
        MultiProcessBoxTracker.onPagePause("p_a", m());
        assertTrue(logs(AE).isEmpty());
        prefs(U).edit().putBoolean("is_first_enter", false).commit();
        // Afterwards, resume sends b_entry_page via onEvent and pause sends b_leave_page via
        // onEventNow, each with the page as act_page.
        MultiProcessBoxTracker.onPageResume("p_a", m());
        MultiProcessBoxTracker.onPagePause("p_b", m());
        List<String> sent = logs(AE);
        assertEquals(2, sent.size());
        assertTrue(sent.get(0).startsWith("onEvent b_entry_page ") && sent.get(0).contains("act_page=p_a"));
        assertTrue(sent.get(1).startsWith("onEventNow b_leave_page ") && sent.get(1).contains("act_page=p_b"));
        assertTrue(sent.get(1).contains("device_id=" + GlobalConfig.instance().getDeviceID()));
    }

    @Test
    public void oaidConfErrorGoesOnToLoadOaid() throws Exception {
        // With the singleton cleared, the conf request runs without RetrofitUtils.init, logs an
        // onError and still goes on to call the listener.
        setStatic(RetrofitHttpManager.class, "instance", null);
        boolean[] told = {false};
        OAIDUtils.getInstance().setLoadOAIDListener(() -> told[0] = true).requestOAIDConf(true);
        await(() -> told[0]);
        assertNotNull(first(logs("OAIDUtils"), "URL_PEM onError"));
        // No OAID is stored on this path.
        assertNull(prefs("file_oaid").getString("key_oaid_content", null));
    }

    @Test
    public void oaidConfSuccessSavesPem() throws Exception {
        setStatic(RetrofitHttpManager.class, "instance", null);
        RetrofitUtils.init(app);
        // Builds the body the server would send: code 1, and data holding PEM-TEXT, first
        // Base64-encoded and then AES-encrypted, so the client must undo both steps.
        String data = AesUtils.encrypt(Base64.encodeToString("PEM-TEXT".getBytes(), Base64.NO_WRAP));
        String body = "{\"code\":1,\"data\":\"" + data + "\"}";
        // Answers every request with that body, without touching the network.
        RetrofitHttpManager.getInstance().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.get("application/json"), body)).build());
        // Before the request, an asset name that does not exist gives an empty string; once the
        // PEM is saved, the same call returns it.
        assertEquals("", OAIDUtils.loadPemFromAssetFile(app, "none.pem"));
        OAIDUtils.getInstance().requestOAIDConf(false);
        await(() -> "PEM-TEXT".equals(prefs("file_oaid").getString("key_oaid_pem", "")));
        assertEquals("PEM-TEXT", OAIDUtils.loadPemFromAssetFile(app, "none.pem"));
        assertFalse(prefs("file_oaid").contains("key_oaid_content"));
        // Clears the singleton again so this interceptor does not answer other tests' requests.
        setStatic(RetrofitHttpManager.class, "instance", null);
    }

    @Test
    @Config(shadows = ShadowMdid.class, instrumentedPackages = {MDID, GAME_APP})
    public void sdkFailureCodesEndInOnSupport() {
        // Codes in this list must call the listener; the other codes in the loop, including one
        // unlisted value, must not.
        List<Integer> failures = Arrays.asList(1008611, 1008612, 1008613, 1008615, 1008616);
        for (int code : new int[] {1008611, 1008612, 1008613, 1008615, 1008616, 1008614, 1008610, 42}) {
            // Clears the OAID file so each code starts with nothing stored.
            prefs("file_oaid").edit().clear().commit();
            boolean[] told = {false};
            ShadowMdid.code = code;
            OAIDUtils.getInstance().setLoadOAIDListener(() -> told[0] = true).getOaidBySDK(app);
            // Runs whatever the SDK path posted to the main looper before the checks.
            ShadowLooper.idleMainLooper();
            boolean fails = failures.contains(code);
            assertEquals("code " + code, fails, told[0]);
            // For every code nothing is stored as the OAID; the shadowed init never calls the SDK
            // listener.
            assertNull("code " + code, prefs("file_oaid").getString("key_oaid_content", null));
        }
    }

    @Test
    public void reportHandlerDispatch() {
        List<String> got = new ArrayList<>();
        ReportEngine e = (n, p) -> got.add("e:" + n);
        // Registering the same engine twice adds it twice: each event reaches it twice, in
        // registration order.
        ReportHandler.register(e);
        ReportHandler.register(e);
        ReportHandler.register((n, p) -> got.add("f:" + n));
        ReportHandler.onEvent("ev", m());
        assertEquals(Arrays.asList("e:ev", "e:ev", "f:ev"), got);
        got.clear();
        // onCoreEvent goes only to coreDataEngine, not to the registered engines; while that is
        // null the event is dropped.
        ReportHandler.onCoreEvent("core", m());
        assertTrue(got.isEmpty());
        // The override keeps the event out of SLS and records it instead.
        ReportHandler.coreDataEngine = new CoreReportEngine(app, false, "base") {
            @Override
            public void onEvent(String n, Map<String, String> p) {
                got.add("core:" + n);
            }
        };
        ReportHandler.onCoreEvent("core", m());
        assertEquals(Collections.singletonList("core:core"), got);
    }

    @Test
    public void initConfigsAfterOaidStartsEnginesSendingSlsLogs() throws Exception {
        // On a first launch this call leaves the core engine unset and report_init absent.
        app.initConfigsAfterOaid();
        assertNull(ReportHandler.coreDataEngine);
        assertFalse(prefs(U).contains("report_init"));
        prefs(U).edit().putBoolean("is_first_enter", false).commit();
        // On a later launch it sets report_init, creates the core engine and calls appLaunch on
        // the ad tracker.
        app.initConfigsAfterOaid();
        settle();
        assertTrue(prefs(U).getBoolean("report_init", false));
        assertNotNull(ReportHandler.coreDataEngine);
        assertTrue(logs("ADTracker").contains("appLaunch"));
        // The user_id from this JSON then shows up as user= in tracked events.
        GameApplication.setUserinfo("{\"user_id\":\"u7\"}");
        MultiProcessBoxTracker.onEvent("ev", m());
        assertTrue(first(logs(AE), "onEvent ev ").contains(" user=u7 "));
        assertTrue(first(logs(AE), "onEvent b_launch_app ").contains("to_page=p_splash"));

        // The ad event reaches SLS through the registered engines and the core event through
        // coreDataEngine, hence exactly two lines.
        ReportHandler.onEvent("ad_ev", m("k", "v"));
        ReportHandler.onCoreEvent("core_ev", m("k", "w"));
        List<String> sls = logs("SLS");
        assertEquals(2, sls.size());
        // Each line ends with event_name, channel and the args, the order AdReportEngine puts them
        // after the base fields.
        String[] tails = {", event_name=ad_ev, channel=base, k=v}", ", event_name=core_ev, channel=base, k=w}"};
        for (int i = 0; i < 2; i++) {
            String s = sls.get(i);
            assertTrue(s, s.startsWith("mbxj/mbxj-events {is_test=false, ") && s.endsWith(tails[i]));
            // Every base field must appear as " key=value,", so it is neither the first nor the
            // last field.
            for (String f : new String[] {"version_name=1.0.1.0", "channel_name=base",
                    "cpu_core_num=" + CommonUtil.getCpuCoreNum(), "total_ram=" + CommonUtil.getTotalRam(),
                    "display_metrics=" + CommonUtil.getDisplayMetrics(app),
                    "operator=" + CommonUtil.getCarrierCode(app), "package_name=com.galvetor.mbxj"}) {
                assertTrue(f, s.contains(" " + f + ","));
            }
        }
    }
}
