/*
 * Robolectric tests of MainActivity's "channel/home" handler. Each sends a call through
 * AppTestBase.call, which launches the activity if none is up, and checks the reply, the started
 * intents, toasts, shared preferences or the lines logged under a tag. Replies that come later are
 * reached by moving the main looper in real or shadowed time. DataProvider answers every query
 * with one row for the content-Uri path lookup.
 */
package com.galvetor.mbxj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.appbox.baseutils.AesUtils;
import com.appbox.baseutils.GlobalConfig;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.CallBack;
import com.appbox.retrofithttp.monitor.HttpMonitorUpLoad;
import com.galvetor.mbxj.utils.RetrofitUtils;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;

import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class ChannelTest extends AppTestBase {

    public static class DataProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores projection and selection; "_data" is the name of MediaStore's DATA column, which
         * the path lookup reads as column 0.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_data"});
            c.addRow(new Object[]{"/storage/pic.jpg"});
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void getDeviceIdRepliesTheDeviceId() {
        Reply r = call("getDeviceId", null);
        assertEquals("success", r.kind);
        assertFalse(((String) r.value).isEmpty());
        assertEquals(GlobalConfig.instance().getDeviceID(), r.value);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void getCommonParamsAreSignedOverPathEtAndNonce() {
        Map<String, String> m = (Map<String, String>) call("getCommonParams", args("path", "/api/x", "yid", "y1", "uid", "u1")).value;
        // The reply has exactly 20 entries, none null.
        assertEquals(20, m.size());
        assertFalse(m.containsValue(null));
        // ngister must be the signature over the path and this reply's own et and nonce_str, so it
        // is recomputed from those values.
        assertEquals(AesUtils.getSignature("/api/x", m.get("et"), m.get("nonce_str")), m.get("ngister"));
        // et is the current time in seconds plus 300, allowing 5 s of drift: a clock at 1000000 s
        // gives an et near 1000300.
        assertTrue(Math.abs(Long.parseLong(m.get("et")) - (System.currentTimeMillis() / 1000 + 300)) <= 5);
        assertEquals(GlobalConfig.instance().getDeviceID(), m.get("device_id"));
        assertEquals("1.0.1.0", m.get("version_name"));
        assertEquals("base", m.get("channel_name"));
        assertEquals("u1", m.get("user_id"));
        assertEquals("y1", m.get("yid"));
        // trace_id is 32 lowercase hex characters.
        assertTrue(m.get("trace_id").matches("[0-9a-f]{32}"));
    }

    @Test
    public void reportCachesAnEventBeforeReportInit() throws Exception {
        launch();
        settle(); // the launch's own cache writes race with ours and could drop it
        // Before report_init the event goes into the tracker cache on a background thread, so
        // settle runs before the read.
        call("report", args("event_name", "b_click", "btn", "ok"));
        settle();
        String cache = prefs("file_user_data").getString("key_tracker_cache", "");
        assertTrue(cache, cache.contains("b_click") && cache.contains("btn"));
    }

    @Test
    public void reportSendsPageEventsOnlyAfterTheFirstLaunch() {
        call("report", args("event_name", "b_entry_page", "page_id", "p_home"));
        call("report", args("event_name", "b_leave_page", "page_id", "p_home"));
        assertTrue(logs("AppReportEngine").isEmpty());
        // After the first launch both page events are sent, with page_id becoming act_page.
        prefs("file_user_data").edit().putBoolean("is_first_enter", false).commit();
        call("report", args("event_name", "b_entry_page", "page_id", "p_home"));
        call("report", args("event_name", "b_leave_page", "page_id", "p_home"));
        List<String> l = logs("AppReportEngine");
        assertEquals(2, l.size());
        assertTrue(l.get(0), l.get(0).startsWith("onEvent b_entry_page ") && l.get(0).contains("act_page=p_home"));
        assertTrue(l.get(1), l.get(1).startsWith("onEventNow b_leave_page ") && l.get(1).contains("act_page=p_home"));
    }

    @Test
    public void reportCoreDataSendsLaunchAndLeaveToADTracker() {
        // These go to the ad tracker even on the first launch: app_launch becomes appLaunch, and
        // b_leave_page becomes setLeaveDuration with the page and the duration, here the int 1200.
        call("reportCoreData", args("event_name", "app_launch"));
        call("reportCoreData", args("event_name", "b_leave_page", "page_id", "p_home", "duration", 1200));
        assertEquals(List.of("appLaunch", "setLeaveDuration p_home 1200"), logs("ADTracker"));
    }

    @Test
    public void reportCoreDataSendsOtherEventsToTheCoreEngineAfterSetup() {
        // Before setup on a later launch no core engine exists, so nothing reaches SLS.
        call("reportCoreData", args("event_name", "b_click", "btn", "ok"));
        assertTrue(logs("SLS").isEmpty());
        prefs("file_user_data").edit().putBoolean("is_first_enter", false).commit();
        app.initConfigsAfterOaid();
        call("setUserId", args("user_id", "u9"));
        // After initConfigsAfterOaid, the event carries the base fields and the user_id set by
        // setUserId.
        call("reportCoreData", args("event_name", "b_click", "btn", "ok"));
        List<String> l = logs("SLS");
        assertEquals(1, l.size());
        for (String s : new String[]{"event_name=b_click", "btn=ok", "version_name=1.0.1.0", "package_name=com.galvetor.mbxj", "user_id=u9"}) {
            assertTrue(l.get(0), l.get(0).contains(s));
        }
    }

    @Test
    public void reportHttpMonitorKeepsParsedStatus() {
        HttpMonitorUpLoad.DATA.clear();
        // An int code is kept, and a string duration such as "35" is parsed to 35.
        call("reportHttpMonitor", args("req_uri", "/api/x", "req_code", 200, "req_duration", "35"));
        HttpMonitorUpLoad.Status s = HttpMonitorUpLoad.DATA.get(0);
        assertEquals("/api/x", s.uri);
        assertEquals(200, s.code);
        assertEquals(35, s.duration);
    }

    @Test
    public void reportHttpMonitorDefaultsUnparsableValues() {
        HttpMonitorUpLoad.DATA.clear();
        // A missing req_uri becomes the string "null", an unparsable code becomes -1, and a
        // missing duration becomes 0.
        call("reportHttpMonitor", args("req_code", "abc"));
        HttpMonitorUpLoad.Status s = HttpMonitorUpLoad.DATA.get(0);
        assertEquals("null", s.uri);
        assertEquals(-1, s.code);
        assertEquals(0, s.duration);
    }

    @Test
    public void getFlavorIsTheChannel() {
        assertEquals("base", call("getFlavor", null).value);
    }

    @Test
    public void getInstalledAPKName() {
        assertEquals("V1.0.1.0_20230829_o_base_release", call("getInstalledAPKName", null).value);
    }

    @Test
    public void getVersionName() {
        assertEquals("1.0.1.0", call("getVersionName", null).value);
    }

    @Test
    public void getRefreshRateIsTheDisplays() {
        float rate = launch().getWindowManager().getDefaultDisplay().getRefreshRate();
        Object v = call("getRefreshRate", null).value;
        // The reply is a boxed Float equal to the default display's refresh rate.
        assertTrue(v instanceof Float);
        assertEquals(rate, (Float) v, 0f);
    }

    @Test
    public void reportErrorReplies() {
        assertEquals("CrashReport", call("reportError", args("name", "E", "stack", "at main.dart")).value);
    }

    @Test
    public void initSDKRepliesTrueWhenTheFirstLaunchSetupIsDone() throws Exception {
        Reply r = call("initSDK", null);
        // No reply yet after the call's own looper run.
        assertNull(r.kind);
        // Lets background work finish and main-looper time pass. The reply is then true, the
        // first-enter flag is cleared, report_init is set and no OAID is stored.
        idle(1500);
        assertEquals(true, r.value);
        assertFalse(prefs("file_user_data").getBoolean("is_first_enter", true));
        assertTrue(prefs("file_user_data").getBoolean("report_init", false));
        assertNull(prefs("file_oaid").getString("key_oaid_content", null));
    }

    @Test
    public void initSDKRepliesFalseAfterTenSecondsOnALaterLaunch() {
        // A later launch with an empty cached OAID, then a new activity.
        laterLaunch("");
        launch();
        Reply r = call("initSDK", null);
        // The reply is still pending after 9 s of looper time and arrives as false once the 10th
        // second passes.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertNull(r.kind);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("success", r.kind);
        assertEquals(false, r.value);
    }

    @Test
    public void getBaseUrl() {
        assertEquals("http://server.example/", call("getBaseUrl", null).value);
    }

    @Test
    public void joinQQGroupOpensTheGroupOrFails() {
        // Success replies true and starts a VIEW intent whose data ends with the URL-encoded key.
        assertEquals(true, call("joinQQGroup", args("androidKey", "k123")).value);
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertTrue(i.getDataString().endsWith("k%3Dk123"));
        // An empty key replies with an error code and starts nothing.
        assertEquals("Key is Empty", call("joinQQGroup", args("androidKey", "")).code);
        // Makes startActivity throw when no activity resolves the intent, so the join fails with
        // another error code.
        shadowOf(app).checkActivities(true);
        assertEquals("NOT INSTALL QQ OR TIM OR VERSION IS LOWER", call("joinQQGroup", args("androidKey", "k123")).code);
    }

    @Test
    public void updateAppStartsTheInstallerWithAFileProviderUri() throws Exception {
        File apk = new File(app.getFilesDir(), "new.apk");
        // Writes one byte so the file exists for the provider to share.
        Files.write(apk.toPath(), new byte[]{1});
        call("updateApp", args("path", apk.getPath()));
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("application/vnd.android.package-archive", i.getType());
        // The path is handed out as a content Uri from the app's FileProvider, with read
        // permission granted to the installer.
        assertEquals("content", i.getData().getScheme());
        assertEquals("com.galvetor.mbxj.fileprovider", i.getData().getAuthority());
        assertTrue((i.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void setUserIdAndCreateTimeReachUserInfoAndRequests() throws Exception {
        call("setUserId", args("user_id", "u7"));
        call("setCreateTime", args("create_time", "2023-08-29"));
        // Both values land in GameApplication.mUserinfo as JSON.
        JSONObject info = new JSONObject(GameApplication.mUserinfo);
        assertEquals("u7", info.getString("user_id"));
        assertEquals("2023-08-29", info.getString("create_time"));
        CompletableFuture<String> url = new CompletableFuture<>();
        RetrofitUtils.init(app);
        // answers only this test's host, so later requests of other tests go on unchanged
        RetrofitHttpManager.getInstance().addInterceptor(c -> {
            if (!"api.example".equals(c.request().url().host())) return c.proceed(c.request());
            url.complete(c.request().url().toString());
            return new Response.Builder().request(c.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create("{}", null)).build();
        });
        // The request runs off the main thread, so the URL the interceptor saw is awaited for up
        // to 5 s; it must carry user_id as a query value.
        RetrofitHttpManager.get("http://api.example/x").execute(new CallBack<String>() {});
        assertTrue(url.get(5, TimeUnit.SECONDS).contains("user_id=u7"));
    }

    @Test
    public void toHuaWeiMarketOpensTheMarketOrToasts() {
        // Opens the market package with a details Uri for this app's package.
        call("toHuaWeiMarket", null);
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals("com.huawei.appmarket", i.getPackage());
        assertEquals("market://details?id=com.galvetor.mbxj", i.getDataString());
        // With startActivity failing, the call shows a toast instead.
        shadowOf(app).checkActivities(true);
        call("toHuaWeiMarket", null);
        assertEquals("请到应用市场内检测更新", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void jumpToMQOpensTheChatWithClientInfo() {
        launch();
        String[][] genders = {{"man", "男"}, {"woman", "女"}, {"other", "未知"}};
        for (String[] g : genders) {
            // Each seGender value must map to its label in the clientInfo extra; any value other
            // than man or woman gets the third label.
            call("jumpToMQ", args("nick_name", "Nick", "avatar", "http://a/p.png", "userId", "u5", "seGender", g[0]));
            Intent i = shadowOf(app).getNextStartedActivity();
            assertEquals(MQConversationActivity.class.getName(), i.getComponent().getClassName());
            Map<String, String> info = (Map<String, String>) i.getSerializableExtra("clientInfo");
            assertEquals("Nick", info.get("name"));
            assertEquals("http://a/p.png", info.get("avatar"));
            assertEquals("u5", info.get("user_id"));
            assertEquals(g[1], info.get("gender"));
        }
    }

    @Test
    public void aesEncryptThenDecryptRoundTrips() {
        // Encrypting changes the text, and AesDecrypt turns it back into the original.
        String cipher = (String) call("AesEncrypt", args("sign_str", "{\"a\":1}")).value;
        assertNotNull(cipher);
        assertNotEquals("{\"a\":1}", cipher);
        assertEquals("{\"a\":1}", call("AesDecrypt", args("sign_str", cipher)).value);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void getSignParamsSignsPathTimeAndUuid() {
        // Each reply carries its own time and uuid, and ngister is the signature over path, time
        // and uuid.
        Map<String, String> a = (Map<String, String>) call("getSignParams", args("path", "/a")).value;
        assertEquals(AesUtils.getSignature("/a", a.get("time"), a.get("uuid")), a.get("ngister"));
        Map<String, String> b = (Map<String, String>) call("getSignParams", args("path", "/b")).value;
        assertEquals(AesUtils.getSignature("/b", b.get("time"), b.get("uuid")), b.get("ngister"));
        // Recomputing with path /a but b's time and uuid must not match, so the path takes part in
        // the signature.
        assertNotEquals(AesUtils.getSignature("/a", b.get("time"), b.get("uuid")), b.get("ngister"));
    }

    @Test
    public void reportInstalledApksGoesToADTracker() {
        call("reportInstalledApks", null);
        // The argument logged is the count of installed packages.
        assertEquals(List.of("reportInstalledApks " + app.getPackageManager().getInstalledPackages(0).size()), logs("ADTracker"));
    }

    @Test
    public void getRealPathReadsFileAndContentUris() {
        // A file Uri gives its path directly.
        assertEquals("/sdcard/a.jpg", call("getRealPath", args("uri", "file:///sdcard/a.jpg")).value);
        // Registers DataProvider under this authority, so the content Uri resolves to its single
        // row.
        Robolectric.setupContentProvider(DataProvider.class, "media.test");
        assertEquals("/storage/pic.jpg", call("getRealPath", args("uri", "content://media.test/images/1")).value);
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        // A method the handler does not know replies notImplemented.
        assertEquals("notImplemented", call("noSuchMethod", null).kind);
    }

    @Test
    public void invokeMethodReachesDartOnlyAfterRegisterWith() throws Exception {
        // With the static channel cleared, calls with or without a result are dropped rather than
        // queued: no handler later sees them, and early never gets a reply.
        setStatic(MethodChannelPlugin.class, "channel", null);
        Reply early = new Reply();
        MethodChannelPlugin.invokeMethod("onOaid", "x");
        MethodChannelPlugin.invokeMethod("onOaid", "x", early);
        List<MethodCall> got = new ArrayList<>();
        // Set after launch, which registers the channel on this engine. The handler records each
        // call and answers "ok" when a result is attached.
        launch().getFlutterEngine().getDartExecutor().setDartHandler("channel/home", (c, res) -> {
            got.add(c);
            if (res != null) res.success("ok");
        });
        assertTrue(got.isEmpty());
        assertNull(early.kind);
        Reply reply = new Reply();
        MethodChannelPlugin.invokeMethod("onOaid", "x");
        MethodChannelPlugin.invokeMethod("onAd", 5, reply);
        // Both later calls arrive in order, including the one sent without a result.
        assertEquals(2, got.size());
        assertEquals("onOaid", got.get(0).method);
        assertEquals("x", got.get(0).arguments);
        assertEquals("onAd", got.get(1).method);
        assertEquals("ok", reply.value);
    }

    @Test
    public void argumentsToMapStringifiesValues() throws Exception {
        // Null arguments give an empty map.
        assertTrue(MethodChannelPlugin.argumentsToMap(null).isEmpty());
        // Every value becomes its string form: null becomes "null" and 12 becomes "12".
        assertEquals(Map.of("a", "null", "n", "12"), MethodChannelPlugin.argumentsToMap(args("a", null, "n", 12)));
        // A JSONObject is accepted too, and JSONObject.NULL also becomes "null".
        assertEquals(Map.of("a", "null"), MethodChannelPlugin.argumentsToMap(new JSONObject().put("a", JSONObject.NULL)));
    }
}
