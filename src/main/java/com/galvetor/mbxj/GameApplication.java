/*
 * Application entry point that decides per process what to start: every process runs the WebView
 * directory step, crash reporting and MQ, while only the process named com.galvetor.mbxj also sets
 * up networking, activity lifecycle tracking, downloads and OAID loading. Reporting, crash and
 * network setup are skipped while the preference is_first_enter is missing or true, so a new user
 * sends nothing. Once an OAID is known, from the preference cache or from OAIDUtils,
 * initConfigsAfterOaid starts the report engines and isAdInit is set. Static fields share the
 * instance, start time, process name and user info JSON with other classes and callbacks.
 */
package com.galvetor.mbxj;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import androidx.multidex.MultiDex;

import com.appbox.baseutils.ADTracker;
import com.appbox.baseutils.ActivityManagerUtils;
import com.appbox.baseutils.AesUtils;
import com.appbox.baseutils.ChannelUtils;
import com.appbox.baseutils.ContextUtils;
import com.appbox.baseutils.GlobalConfig;
import com.appbox.baseutils.LogOut;
import com.appbox.baseutils.PackageDataUtils;
import com.appbox.baseutils.SharePreferenceUtil;
import com.appbox.retrofithttp.CookieUtils;
import com.g.is.AConfig;
import com.g.is.AppCustomController;
import com.g.is.AppReportEngine;
import com.g.is.UserInfo;
import com.liulishuo.filedownloader.FileDownloader;
import com.galvetor.mbxj.boxtracker.AdReportEngine;
import com.galvetor.mbxj.boxtracker.CoreReportEngine;
import com.galvetor.mbxj.boxtracker.MultiProcessBoxTracker;
import com.galvetor.mbxj.boxtracker.PageConstants;
import com.galvetor.mbxj.boxtracker.ReportHandler;
import com.galvetor.mbxj.utils.OAIDUtils;
import com.galvetor.mbxj.utils.RetrofitUtils;
import com.meiqia.core.callback.OnInitCallback;
import com.meiqia.meiqiasdk.util.MQConfig;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class GameApplication extends Application {
    private static String TAG = "GameApplicationTag";
    /**
     * Set at the start of onCreate and never cleared, so it is valid for the whole process
     * lifetime.
     */
    public static GameApplication myApplication;
    public long appTime = 0L;
    /**
     *  是否已经初始化广告
     */
    public static boolean isAdInit = false;
    /**
     * JSON read by the report engine's getUserInfo on each call; written only through setUserinfo.
     */
    public static String mUserinfo;
    /**
     * Stamped in attachBaseContext, which runs before onCreate, and used as the zero point for the
     * startup durations reported in onCreate.
     */
    public static long firstTime;
    /**
     * Cached in onCreate so initConfigsAfterOaid can repeat the WebView step without looking the
     * name up again.
     */
    private static String mProcessName = "";

    @Override
    public void onCreate() {
        super.onCreate();
        myApplication = this;
        System.loadLibrary("msaoaidsec");
        AesUtils.getInstance().initAes(this);
        ContextUtils.init(this, true);
        mProcessName = getCurrentProcessName(this);
        boolean isUiProcess = isUiProcess(mProcessName);
        Log.i(TAG + "cchen","isUiProcess--------------" + mProcessName + " " + isUiProcess);
        // Must come before any WebView is created in this process, because the platform only
        // accepts a data directory suffix before WebView is first initialized.
        handleWebviewDirectory(mProcessName);
        // The WebView directory, crash reporting and MQ are set up in every process; everything in
        // the branch below runs only in the main UI process.
        initBugLy(isUiProcess);
        initMQ();
        if (isUiProcess) {
            AConfig.setContext(this);
            Log.i(TAG + "cchen","isUiProcess--------------start");
            closeAndroidPDialog();
            initRetrofit();
            registerLifecycle();
            FileDownloader.setupOnApplicationOnCreate(this);
            // Timing example: if attachBaseContext ran at 0 ms, this line is reached at 300 ms and
            // loadOaid returns at 450 ms, the event carries duration 450 and wait_time 150, the
            // time spent inside loadOaid.
            long loadOAIDTime = System.currentTimeMillis() - firstTime;
            loadOaid();
            long initTime = System.currentTimeMillis() - firstTime;
            HashMap<String, String> loadOAIDMap = new HashMap<>();
            loadOAIDMap.put("duration",initTime+"");
            loadOAIDMap.put("wait_time",(initTime -loadOAIDTime )+"");
            MultiProcessBoxTracker.onEvent("b_application_ad_init", loadOAIDMap);
        }
    }

    /**
     * With a cached OAID the report setup runs at once and a background refresh only updates the
     * value; without one, setup and isAdInit wait for the OAIDUtils listener inside refreshOaid.
     */
    private void loadOaid() {
        String oaid = SharePreferenceUtil.getString("file_oaid", "key_oaid_content", "");
        if (!oaid.isEmpty()) {//有OAID，下次启动用缓存
            GlobalConfig.instance().setOAID(oaid);
            initConfigsAfterOaid();
            isAdInit = true;
            new Thread(()->refreshOaid(false)).start();//异步获取最新的OAID
        } else {
            refreshOaid(true);//无OAID,同步获取新的OAID
        }
    }

    /**
     * A missing is_first_enter flag reads as true, so a new user skips all of this. The base
     * report engine is initialized before the core and ad engines are registered and the launch is
     * recorded, and report_init is stored as true only after every step ran.
     */
    public void initConfigsAfterOaid() {
        if (SharePreferenceUtil.getBoolean("file_user_data", "is_first_enter", true)) //新用户不做上报
            return;
        // 初始化上报sdk
        initAppReportEngine();
        ReportHandler.coreDataEngine = new CoreReportEngine(getApplicationContext(), false, ChannelUtils.getChannelName(getApplicationContext()));
        ReportHandler.register(new AdReportEngine(getApplicationContext(), false, ChannelUtils.getChannelName(getApplicationContext())));
        Log.i("BoxTracker","BoxTracker--------------B_LAUNCH_APP");
        ADTracker.appLaunch();
        CookieUtils.init();
        handleWebviewDirectory(mProcessName);
        SharePreferenceUtil.saveBoolean("file_user_data", "report_init", true);
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Taken before MultiDex.install so the install time is included in the startup durations.
        firstTime = System.currentTimeMillis();
        MultiDex.install(this);
    }

    /**
     * 获取当前进程名
     *
     * @param context
     * @return 进程名
     */
    public static String getCurrentProcessName(Application context) {
        // Scans the running processes for one whose pid matches this process; if none matches, the
        // empty string is returned and the process counts as non-UI.
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process
                : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
                break;
            }
        }
        return processName;
    }

    public static boolean isUiProcess(String curProcess) {
        // Only an exact match with the application ID counts as the UI process; any other name,
        // including an empty one, does not.
        return TextUtils.equals(curProcess,"com.galvetor.mbxj");
    }
    /**
     * Created, started, stopped and destroyed transitions are reported as events; resume only
     * records the current activity.
     */
    private void registerLifecycle() {
        GameApplication.this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(android.app.Activity activity, Bundle bundle) {
                reportActivityLifeEvent("b_activity_on_created",activity);

            }

            @Override
            public void onActivityStarted(android.app.Activity activity) {
                reportActivityLifeEvent("b_activity_on_started",activity);
            }

            @Override
            public void onActivityResumed(android.app.Activity activity) {
                // The activity stored here is what the crash callback in initBugLy adds to a crash
                // report.
                ActivityManagerUtils.getInstance().setCurrentActivity(activity);
            }

            @Override
            public void onActivityPaused(android.app.Activity activity) {
            }

            @Override
            public void onActivityStopped(android.app.Activity activity) {
                reportActivityLifeEvent("b_activity_on_stopped",activity);
            }

            @Override
            public void onActivitySaveInstanceState(android.app.Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(android.app.Activity activity) {
                reportActivityLifeEvent("b_activity_on_destroyed",activity);
            }
        });
    }
    /**
     * Sends the activity's fully qualified class name under activity_name; a null activity is
     * ignored.
     */
    private void reportActivityLifeEvent(String actionName, Activity activity){
        if (activity == null){
            return;
        }
        HashMap<String, String> loadMap = new HashMap<>();
        loadMap.put("activity_name", activity.getComponentName().getClassName());
        MultiProcessBoxTracker.onEvent(actionName, loadMap);
    }
    /**
     * Does nothing for a new user. The listener reports the time from this call until the OAID
     * arrived; only when initNow is true, the path without a cached OAID, does it also run the
     * report setup and set isAdInit.
     */
    private void refreshOaid(boolean initNow) {
        if (!SharePreferenceUtil.getBoolean("file_user_data", "is_first_enter", true)) { //不是第一次进入，可以采集OAID
            LogOut.debug("initAD OAIDUtils", "GameApplication initAd()");
            long initTime = System.currentTimeMillis();
            OAIDUtils.getInstance().setLoadOAIDListener(() -> {
                HashMap<String, String> loadMap = new HashMap<>();
                loadMap.put("time", System.currentTimeMillis() - initTime + "");
                loadMap.put("status", "second_load");
                MultiProcessBoxTracker.onEvent("u_get_oaid_new", loadMap);
                if (initNow) {
                    initConfigsAfterOaid();
                    isAdInit = true;
                }
            }).loadOAID();
        }
    }
    public void initRetrofit() {
        // New users get no Retrofit setup, matching the other first-enter guards.
        if (SharePreferenceUtil.getBoolean("file_user_data", "is_first_enter", true))
            return;
        RetrofitUtils.init(this);
    }

    private void initBugLy(boolean uploadProcess) {
        if (SharePreferenceUtil.getBoolean("file_user_data", "is_first_enter", true)) //新用户不做上报
            return;
        Log.d("test_start","appboxapplication initBugLy--------------start");
        // 初始化Bugly
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
        // A failure reading the device ID is caught so crash reporting still starts, just without
        // a device ID.
        try {
            String deviceId = GlobalConfig.instance().getDeviceID();
            Log.d("initBugLy",deviceId);
            strategy.setDeviceID(deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            strategy.setAppChannel(ChannelUtils.getChannelName(this));
        } catch (Exception e) {
        }
        // Adds the component of the last resumed activity to each crash report; the map stays
        // empty if no activity has resumed yet.
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                Log.i(TAG + "cchen","onCrashHandleStart " + errorMessage + " "+ errorStack);
                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                if (ActivityManagerUtils.getInstance().getCurrentActivity() != null) {
                    map.put("crash_activity", String.valueOf(ActivityManagerUtils.getInstance().getCurrentActivity().getComponentName()));
                }
                return map;
            }
        });
        strategy.setUploadProcess(uploadProcess);
        // The false argument turns off the crash reporter's debug mode.
        CrashReport.initCrashReport(getApplicationContext(), PackageDataUtils.getBuglyAppID(), false, strategy);
        Log.d("test_start","appboxapplication initBugLy--------------end");
    }
    private void initMQ() {
        // Both callbacks are empty, so an MQ init failure is silently ignored.
        MQConfig.init(getApplicationContext(), PackageDataUtils.getMQAppKey(), new OnInitCallback() {
            @Override
            public void onSuccess(String clientId) {

            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
    }
    /**
     * Two separate reflective steps, each catching its own exception so a failure in the first
     * does not skip the second. The second marks ActivityThread's mHiddenApiWarningShown as
     * already shown, which keeps the Android P hidden-API warning dialog from appearing.
     */
    private void closeAndroidPDialog() {
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = cls.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * From Android 9 on, each process other than the UI process gets its own WebView data
     * directory, suffixed with its process name, for example a process named com.galvetor.mbxj:web
     * gets the suffix com.galvetor.mbxj:web; the UI process keeps the default directory.
     */
    public void handleWebviewDirectory(String curProcess) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //Android 9 以后不能同时多进程读写同一个目录，需要更改目录
            if (!"com.galvetor.mbxj".equals(curProcess)) {//非UI进程
                WebView.setDataDirectorySuffix(curProcess);
            }
        }
    }
    /**
     * After the engine is initialized, a b_launch_app event naming the splash page is sent, so
     * this must not run twice per launch to avoid duplicate launch events.
     */
    public void initAppReportEngine() {
        LogOut.debug("test_start","BoxTracker--------------start1");
        if (SharePreferenceUtil.getBoolean("file_user_data", "is_first_enter", true))
            return;
        LogOut.debug("test_start","BoxTracker--------------end");
        AppReportEngine.initialize(this, new AppReportEngine.CBuilder().
                setChannel(ChannelUtils.getChannelName(this))
                .setDebug(false)
                .setProject(PackageDataUtils.getSlsProject())
                .setLogStoreName(PackageDataUtils.getSlsLogStoreName())
                .setAppCustomController(new AppCustomController() {
                    @Override
                    public String getOaid() {
                        // Read at call time, so an OAID refreshed later in the background is
                        // picked up.
                        return GlobalConfig.instance().getOAID();
                    }

                    @Override
                    public UserInfo getUserInfo() {
                        try {
                            // If mUserinfo cannot be parsed, an empty UserInfo is returned instead
                            // of failing the report.
                            return UserInfo.fromJson(mUserinfo);
                        }catch (Exception e){
                            return new UserInfo();
                        }
                    }

                    @Override
                    public String getSmId() {
                        return null;
                    }
                }));
        HashMap<String, String> loadMap = new HashMap<>();
        loadMap.put("to_page", PageConstants.P_SPLASH);
        MultiProcessBoxTracker.onEvent("b_launch_app", loadMap);
    }

    /**
     * Takes effect on the next getUserInfo call from the report engine; no report is sent here.
     */
    public static void setUserinfo(String info) {
        mUserinfo = info;
    }
}
