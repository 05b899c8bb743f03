/*
 * Hosts the Flutter UI inside an Android activity. Creation reads a stored first-entry flag and
 * may post a delayed runnable from MethodChannelPlugin's handler. Engine setup registers the
 * generated plugins, then MethodChannelPlugin with this activity, then the banner plugin. A native
 * splash and a transparent background are supplied, and the other lifecycle callbacks only log.
 */
package com.galvetor.mbxj

import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import com.appbox.baseutils.SharePreferenceUtil
import com.galvetor.mbxj.view.adview.BannerViewPlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.android.FlutterActivityLaunchConfigs
import io.flutter.embedding.android.SplashScreen
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.GeneratedPluginRegistrant

class MainActivity : FlutterActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i("cchen","onCreate "+this);
        // The default of true makes a missing key count as a first entry, so a fresh install never
        // posts the delayed runnable.
        val isFirstEnter = SharePreferenceUtil.getBoolean("file_user_data", "is_first_enter", true)

        // Ads not yet initialized on a later launch: schedule the OAID fetch
        if(!GameApplication.isAdInit && !isFirstEnter){
            // Runs 500 ms later on MethodChannelPlugin's handler, not right away.
            MethodChannelPlugin.handler.postDelayed(MethodChannelPlugin.oaidRunnable,500)
        }

    }

    // -------- [展示native splash] --------
    override fun provideSplashScreen(): SplashScreen? {
        // Flutter shows this view until the splash's transition calls back.
        return SplashView()
    }

    // -------- [监听横竖屏切换] --------
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Log.i("cchen","onConfigurationChanged "+newConfig);
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        Log.i("cchen","onCreate "+flutterEngine);
        GeneratedPluginRegistrant.registerWith(flutterEngine)
        // Gets the activity as well as the engine, unlike the banner plugin below.
        MethodChannelPlugin.registerWith(this, flutterEngine)
        BannerViewPlugin.registerWith(flutterEngine)
    }

    override fun onResume() {
        super.onResume()
        Log.i("cchen","onResume ");
    }

    override fun onPause() {
        super.onPause()
        Log.i("cchen","onPause  ");
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.i("cchen","onDestroy  ");
    }

    override fun getBackgroundMode(): FlutterActivityLaunchConfigs.BackgroundMode {
        // Transparent mode lets whatever lies behind the window show through.
        return FlutterActivityLaunchConfigs.BackgroundMode.transparent
    }

}
