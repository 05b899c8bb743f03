/*
 * Registers a platform view factory on the engine so Flutter can embed the banner. Each create
 * call returns a new PlatformView wrapper, and getView reads MethodChannelPlugin.bannerAdView at
 * the moment it is called, so a wrapper shows whatever view that field holds then.
 */
package com.galvetor.mbxj.view.adview;

import android.content.Context;
import android.view.View;
import com.galvetor.mbxj.MethodChannelPlugin;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

public class BannerViewPlugin {
    public static void registerWith(FlutterEngine flutterEngine) {
        // Every "bannerAdView" platform view shows the one shared banner container.
        flutterEngine.getPlatformViewsController().getRegistry().registerViewFactory("bannerAdView", new PlatformViewFactory() {
            @Override
            public PlatformView create(Context context, int viewId, Object args) {
                return new PlatformView() {
                    @Override
                    public View getView() {
                        return MethodChannelPlugin.bannerAdView;
                    }

                    // Releases nothing; the shared view stays as it is for any other wrapper.
                    @Override
                    public void dispose() {
                    }
                };
            }
        });
    }
}
