/*
 * Bridges a Flutter "channel/home" method channel to native Android services such as device
 * identity, request signing, event and crash reporting, app updates, store and chat launches, and
 * a delayed startup handshake. registerWith installs one handler that switches on the method name
 * string and replies through the Result, or calls notImplemented for unknown names. The class
 * keeps its state in static fields: the channel used by invokeMethod, the user id and create time
 * that are merged into one JSON string, and a main-thread Handler. initSDK, oaidRunnable and
 * callFlutterOaid together reply to Dart once, after the OAID step or after a 10 second timeout.
 */
package com.galvetor.mbxj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.appbox.baseutils.ADTracker;
import com.appbox.baseutils.AesUtils;
import com.appbox.baseutils.ChannelUtils;
import com.appbox.baseutils.GlobalConfig;
import com.appbox.baseutils.LogOut;
import com.appbox.baseutils.SharePreferenceUtil;
import com.appbox.retrofithttp.monitor.HttpMonitorUpLoad;
import com.g.is.AConfig;
import com.g.is.NetworkUtil;
import com.galvetor.mbxj.boxtracker.MultiProcessBoxTracker;
import com.galvetor.mbxj.boxtracker.ReportHandler;
import com.galvetor.mbxj.utils.CommonUtils;
import com.galvetor.mbxj.utils.LoadOAIDListener;
import com.galvetor.mbxj.utils.MQUtils;
import com.galvetor.mbxj.utils.OAIDUtils;
import com.galvetor.mbxj.utils.RealPathUtil;
import com.galvetor.mbxj.utils.RetrofitUtils;
import com.tencent.bugly.CrashModule;
import com.tencent.bugly.crashreport.CrashReport;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class MethodChannelPlugin implements FlutterPlugin {
    /**
     * Created when the class is loaded, so GameApplication.myApplication must already be set
     * before this class is first touched.
     */
    public static RelativeLayout bannerAdView = new RelativeLayout(GameApplication.myApplication.getBaseContext());//banner广告容器
    /**
     * Stays null until registerWith runs; both invokeMethod overloads check for that and do
     * nothing.
     */
    private static MethodChannel channel;
    public static String userId;
    public static String createTime;

    /**
     * Bound to the main looper, so the startup runnables and the Flutter replies they send run on
     * the UI thread.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The context is used to start activities and read the channel name, and getRefreshRate casts
     * it to Activity, so it must be an Activity for that call to work.
     */
    public static void registerWith(Context context, FlutterEngine flutterEngine) {
        channel = new MethodChannel(flutterEngine.getDartExecutor(), "channel/home");
        channel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                Log.i("cchenf", "onMethodCall____ " + call.method);
                if (call.method.equals("getDeviceId")) {
                    //获取设备id
                    String deviceID = GlobalConfig.instance().getDeviceID();
                    Log.i("cchenf", "onMethodCall__deviceID__ " + deviceID);
                    if (!TextUtils.isEmpty(deviceID)) {
                        result.success(deviceID);
                    } else {
                        result.error("UNAVAILABLE", "Battery level not available.", null);
                    }
                } else if (call.method.equals("preload_wf_reward") || call.method.equals("reward_video") || call.method.equals("preloadBanner") || call.method.equals("loadBannerAd")) {
                } else if (call.method.equals("getCommonParams")) {
                    //获取公共请求参数
                    HashMap<String, String> data = new HashMap<>();
                    String pathStr = "";
                    String yid = "";
                    String uid = "";
                    String signature = "";
                    // Concatenating onto "" turns a missing argument into the text "null" instead
                    // of a null value, and the same applies to yid and uid.
                    pathStr = pathStr + call.argument("path");
                    yid = yid + call.argument("yid");
                    uid = uid + call.argument("uid");
                    String uuid = UUID.randomUUID().toString();//禁止排序
                    // Expiry in seconds, now plus 300; at 1000 seconds since the epoch this gives
                    // "1300". uuid and et are computed once and passed both to the signature and
                    // into the map, so the server can recompute the signature from the values it
                    // receives.
                    String et = (System.currentTimeMillis() / 1000 + 300) + "";//禁止排序
                    Log.i("cchenf", "getCommonParams " + pathStr + " " + yid + " " + uid);
                    signature = AesUtils.getSignature(pathStr, et, uuid);
                    data.put("version_name", AConfig.getClientVersion());
                    data.put("device_id", AConfig.getDeviceID());
                    data.put("channel_name", ChannelUtils.getChannelName(GameApplication.myApplication));
                    data.put("et", et);
                    data.put("device_serial", AConfig.getSerial());
                    data.put("nonce_str", uuid);
                    data.put("box_pkg_name", AConfig.getPackageName());
                    data.put("ngister", signature);
                    data.put("yid", yid);
                    data.put("ii", EncryptConstants.getImeiB6());
                    data.put("user_id", uid);
                    data.put("oaid", GlobalConfig.instance().getOAID());
                    // A fresh random UUID with its hyphens removed, 32 hex characters, so each
                    // call gets a new trace id.
                    data.put("trace_id", UUID.randomUUID().toString().trim().replaceAll("-", ""));
                    data.put("os_version", AConfig.getSystemVersion());
                    data.put("phone_model", AConfig.getSystemModel());
                    data.put("phone_brand", AConfig.getDeviceBrand());
                    data.put("os_name", "android");
                    data.put("device_type", AConfig.getDeviceBrand());
                    data.put("session_id", AConfig.getUUID());
                    data.put("network_type", NetworkUtil.getNetWorkType(GameApplication.myApplication));
                    result.success(data);
                } else if (call.method.equals("report")) {
                    String event = "";
                    event = event + call.argument("event_name");
                    String pageAndEvent = "";
                    // page_id is read only for page entry and leave events. Every other event is
                    // passed on with the full argument map.
                    if (event.equals("b_entry_page")) {
                        pageAndEvent = pageAndEvent + call.argument("page_id");
                    }
                    if (event.equals("b_leave_page")) {
                        pageAndEvent = pageAndEvent + call.argument("page_id");
                    }
                    // Holds every argument, including event_name and page_id, as strings.
                    HashMap<String, String> flutterParams = argumentsToMap(call.arguments());
                    if ("b_entry_page".equals(event)) {
                        MultiProcessBoxTracker.onPageResume(pageAndEvent, flutterParams);
                    } else if ("b_leave_page".equals(event)) {
                        MultiProcessBoxTracker.onPagePause(pageAndEvent, flutterParams);
                    } else {
                        MultiProcessBoxTracker.onEvent(event, flutterParams);
                    }
                    Log.i("cchenf", event + " report " + call.arguments().getClass() + " " + call.arguments());
                    Log.i("cchenreport", event + " report " + flutterParams);
                } else if (call.method.equals("reportCoreData")) {
                    String event = "";
                    event = event + call.argument("event_name");
                    HashMap<String, String> flutterParams = argumentsToMap(call.arguments());
                    if ("app_launch".equals(event)) {
                        ADTracker.appLaunch();
                    } else if ("b_leave_page".equals(event)) {
                        // The raw page_id and duration arguments go straight to the tracker,
                        // without argumentsToMap.
                        ADTracker.setLeaveDuration(call.argument("page_id"), call.argument("duration"));
                    } else {
                        ReportHandler.onCoreEvent(event, flutterParams);
                    }
                    Log.i("cchen reportCoreData", event + " report " + flutterParams);
                } else if (call.method.equals("reportHttpMonitor")) {//上传接口请求状态的监听
                    try {
                        HashMap<String, String> flutterParams = argumentsToMap(call.arguments());
                        HttpMonitorUpLoad httpMonitorUpLoad = new HttpMonitorUpLoad();
                        // A missing req_uri becomes "null" through String.valueOf. A bad code
                        // falls back to -1 and a bad duration to 0 through the helpers below, and
                        // any other exception is swallowed.
                        httpMonitorUpLoad.addData(new HttpMonitorUpLoad.Status(String.valueOf(flutterParams.get("req_uri")), getResCode(flutterParams.get("req_code")), getResDuration(flutterParams.get("req_duration"))));
                    } catch (Exception e) {
                    }
                } else if (call.method.equals("getFlavor")) {
                    result.success(ChannelUtils.getChannelName(context));
                } else if (call.method.equals("getInstalledAPKName")) {
                    result.success("V" + BuildConfig.VERSION_NAME + "_" + BuildConfig.VERSION_CODE + "_o_" + ChannelUtils.getChannelName(context) + "_release");
                } else if (call.method.equals("getVersionName")) {
                    result.success(BuildConfig.VERSION_NAME);
                } else if (call.method.equals("getRefreshRate")) {
                    // Throws ClassCastException if registerWith was given a context that is not an
                    // Activity.
                    float rate = ((Activity) context).getWindowManager().getDefaultDisplay().getRefreshRate();
                    result.success(rate);
                } else if (call.method.equals("reportError")) {
                    HashMap<String, String> stackInfo = argumentsToMap(call.arguments());
                    String name = stackInfo.get("name");
                    String stack = stackInfo.get("stack");
                    // The Dart stack text becomes the message of a new Throwable, so the crash
                    // report carries the Dart trace rather than a Java one.
                    CrashReport.postCatchedException(new Throwable(stack));
                    result.success("CrashReport");
                } else if (call.method.equals("initSDK")) {//初始化流程
                    // Cleared so that a reply sent by the timeout alone reports false.
                    initOaidResult = false;
                    // Runs oaidRunnable after 500 ms.
                    handler.postDelayed(oaidRunnable, 500);
                    // Replies once with the current initOaidResult. The try guards against a
                    // second reply, and removeCallbacks cancels any still-pending post of this
                    // runnable, which is the 10 second timeout when the OAID path fires first.
                    callFlutterOaid = () -> {
                        try {
                            result.success(initOaidResult);
                        } catch (Exception e) {
                        }
                        handler.removeCallbacks(callFlutterOaid);
                    };
                    // Timeout path: if no OAID callback arrives, for example because
                    // is_first_enter was already false, Dart gets false after 10 seconds.
                    handler.postDelayed(callFlutterOaid, 10000);
                } else if (call.method.equals("getBaseUrl")) {//获取快速配置参数
                    result.success("http://server.example/");
                } else if (call.method.equals("exitApp")) {//退出app
                    System.exit(0);
                } else if (call.method.equals("joinQQGroup")) {//加群操作
                    // A null or empty key is reported as an error with the key as details, and the
                    // handler returns early.
                    String key = call.argument("androidKey");
                    if (key == null || key.isEmpty()) {
                        result.error("Key is Empty", "Are you set androidKey on Flutter?", key);
                        return;
                    }
                    if (CommonUtils.INSTANCE.joinQQGroup(key, context)) {
                        result.success(true);
                    } else {
                        result.error("NOT INSTALL QQ OR TIM OR VERSION IS LOWER", "Are you install the new version mobile QQ or TIM on your Android device?", key);
                    }
                } else if (call.method.equals("updateApp")) {
                    // A missing path makes new File throw, because File rejects a null path.
                    String path = call.argument("path");
                    File file = new File(path);
                    Intent in = new Intent(Intent.ACTION_VIEW);
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // From API 24 on, the APK is shared through the FileProvider authority
                    // "<package>.fileprovider" with a temporary read grant. Older versions pass a
                    // plain file Uri.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24
                        Uri apkUri =
                                FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                        in.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        in.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    } else {
                        //如果SDK版本<24，即：Build.VERSION.SDK_INT < 24
                        in.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    }
                    context.startActivity(in);
                } else if (call.method.equals("setUserId")) {
                    try {
                        String id = call.argument("user_id");
                        // Records the id and pushes it, together with the last create time, to
                        // GameApplication.
                        setUidToSdk(id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (call.method.equals("toHuaWeiMarket")) {
                    toHuaWeiMarket(context);
                } else if (call.method.equals("setCreateTime")) {
                    try {
                        String createTime = call.argument("create_time");
                        // Pushes the new create time together with the last user id.
                        setCreateTime(createTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (call.method.equals("jumpToMQ")) {
                    String nickName = call.argument("nick_name");
                    String avatar = call.argument("avatar");
                    String userId = call.argument("userId");
                    String seGender = call.argument("seGender");
                    MQUtils.startMQ(nickName, avatar, userId, seGender);
                } else if (call.method.equals("AesEncrypt")) {
                    //AES加密 data = AES.encrypt(dataParams)
                    String sign_str = call.argument("sign_str");
                    // Passes the string to AesUtils and returns its output unchanged; AesDecrypt
                    // below is the inverse call.
                    String signStr = AesUtils.encrypt(sign_str);
                    result.success(signStr);
                } else if (call.method.equals("AesDecrypt")) {
                    //AES解密 data = jsonDecode(AES.decrypt(data.toString()).toString());
                    String sign_str = call.argument("sign_str");
                    String signStr = AesUtils.decrypt(sign_str);
                    result.success(signStr);
                } else if (call.method.equals("getSignParams")) {
                    //获取签名参数
                    HashMap<String, String> data = new HashMap<>();
                    String pathStr = "";
                    pathStr = pathStr + call.argument("path");
                    String uuid = UUID.randomUUID().toString();//禁止排序
                    // Same signing scheme as getCommonParams, but only the expiry, nonce and
                    // signature are returned, under the keys time, uuid and ngister.
                    String et = (System.currentTimeMillis() / 1000 + 300) + "";//禁止排序
                    String signature = AesUtils.getSignature(pathStr, et, uuid);
                    data.put("time", et);
                    data.put("uuid", uuid);
                    data.put("ngister", signature);
                    result.success(data);
                } else if (call.method.equals("reportInstalledApks")) {
                    ADTracker.reportInstalledApks(context);
                } else if (call.method.equals("getRealPath")) {
                    String uriStr = "";
                    // A missing uri argument becomes the text "null" before it is parsed.
                    uriStr = uriStr + call.argument("uri");
                    String realPath = RealPathUtil.getRealPathFromURI(context, Uri.parse(uriStr));
                    result.success(realPath);
                } else {
                    result.notImplemented();
                }
            }
        });
    }

    //将用户id传给sdk层
    private static void setUidToSdk(String id) {
        // Both setters write a JSON object with both keys, so GameApplication always receives the
        // latest pair. Before the other value is set, it is null and org.json leaves that key out.
        try {
            userId = id;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", id);
            jsonObject.put("create_time", createTime);
            GameApplication.setUserinfo(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setCreateTime(String createTime) {
        try {
            MethodChannelPlugin.createTime = createTime;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", userId);
            jsonObject.put("create_time", createTime);
            GameApplication.setUserinfo(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void toHuaWeiMarket(Context context) {
        try {
            // A market details link for this app's own package, restricted by setPackage to one
            // store app. If no activity handles it, startActivity throws and a toast is shown
            // instead.
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.huawei.appmarket");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "请到应用市场内检测更新", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Object类型的json数据转成Map<String, String>数据类型
     */
    public static HashMap<String, String> argumentsToMap(Object argus) {
        // Returned empty for null input, and also for any type other than Map or JSONObject.
        HashMap<String, String> map = new HashMap<>();
        if (argus == null) {
            return map;
        }
        try {
            if (argus instanceof Map<?, ?>) {
                Map<?, ?> mapData = (Map<?, ?>) argus;
                for (Map.Entry<?, ?> entry : mapData.entrySet()) {
                    // Keys and values are stringified, so {"duration": 12} becomes {"duration":
                    // "12"} and a null value becomes "null".
                    map.put("" + entry.getKey(), "" + entry.getValue());
                }
            } else if (argus instanceof JSONObject) {
                Iterator<String> iterator = ((JSONObject) argus).keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // opt does not throw for a key taken from keys(), and the value is stringified
                    // the same way as in the Map branch.
                    Object valueObj = ((JSONObject) argus).opt(key);
                    map.put(key, valueObj + "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }


    /**
     * Reported to Dart by callFlutterOaid. initSDK sets it to false, and the OAID listener sets it
     * back to true before it posts the reply.
     */
    private static boolean initOaidResult = true;

    //获取oaid后初始化配置，并通知Flutter端
    public static Runnable oaidRunnable = () -> {
        // Called 500 ms after initSDK. It sets up networking first, then requests the OAID only on
        // a first entry.
        RetrofitUtils.init(GameApplication.myApplication);
        boolean isFirstEnter = SharePreferenceUtil.getBoolean("file_user_data", "is_first_enter", true);
        LoadOAIDListener oaidListener = new LoadOAIDListener() {
            @Override
            public void onLoad() {
                boolean isFirstEnter = SharePreferenceUtil.getBoolean("file_user_data", "is_first_enter", true);
                // Runs the device-dependent setup only if ads were never initialized or this is
                // still a first entry. Clearing is_first_enter and setting isAdInit make later
                // callbacks skip it.
                if (!GameApplication.isAdInit || isFirstEnter) {
                    SharePreferenceUtil.saveBoolean("file_user_data", "is_first_enter", false);//禁止重复收集安装信息
                    GameApplication.myApplication.initConfigsAfterOaid();//初始化用到设备信息的参数
                    GameApplication.isAdInit = true;//只初始化一次ad，禁止重复初始化
                    LogOut.debug("initAD", "MethodChannelPlugin initAd()");
                    // Posting callFlutterOaid sends the true reply and, through its own
                    // removeCallbacks, cancels the pending 10 second timeout.
                    if (callFlutterOaid != null) {
                        initOaidResult = true;
                        handler.post(callFlutterOaid);
                    }
                }
            }
        };
        if (isFirstEnter) {
            OAIDUtils.getInstance().setLoadOAIDListener(oaidListener).requestOAIDConf(true);//获取oaid， 配置接口
        }
    };
    /**
     * Set by each initSDK call. The lambda reads this field when it runs, so removeCallbacks
     * targets the current instance.
     */
    public static Runnable callFlutterOaid = null;

    /*调用Flutter端方法*/
    public static void invokeMethod(String method, Object data) {
        // Sends to Dart without waiting for a reply. The next overload forwards the reply to the
        // given Result.
        Log.i("AdLiquid", "invokeMethod " + method);
        if (channel != null) {
            channel.invokeMethod(method, data);
        }
    }

    public static void invokeMethod(String method, Object data, MethodChannel.Result result) {
        if (channel != null) {
            channel.invokeMethod(method, data, result);
        }
    }

    /**
     * Left empty: the channel is set up through the static registerWith, not through the plugin
     * binding.
     */
    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
    }

    static void postFlutterException(final String tag, final String message, final String desc) {
        // Skipped until the CrashReport module is initialized, so it is safe to call early.
        if (!CrashModule.getInstance().hasInitialized()) return;
        CrashReport.postException(4, tag, message, desc, null);
    }

    private static int getResCode(String req_code) {//解析接口请求状态码
        try {
            // Falls back to -1 for null or non-numeric text, since parseInt throws in those cases.
            return Integer.parseInt(req_code);
        } catch (Exception e) {
            return -1;
        }
    }

    private static long getResDuration(String req_duration) {//解析接口请求耗时
        try {
            // Falls back to 0 for null or non-numeric text.
            return Long.parseLong(req_duration);
        } catch (Exception e) {
            return 0;
        }
    }
}
