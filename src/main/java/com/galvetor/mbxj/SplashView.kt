/*
 * Gives the Flutter activity a native splash from a layout, and holds it for 2000 ms after Flutter
 * asks to transition.
 */
package com.galvetor.mbxj

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import io.flutter.embedding.android.SplashScreen

class SplashView : SplashScreen {
    override fun createSplashView(context: Context, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.splash_view, null, false)
    }

    override fun transitionToFlutter(onTransitionComplete: Runnable) {
        // The handler made with no arguments posts to the looper of the thread this method runs
        // on.
        Handler().postDelayed({
            onTransitionComplete.run()
        }, 2000)
    }
}
