/*
 * An AdReportEngine under another type, sending its events the same way.
 */
package com.galvetor.mbxj.boxtracker;

import android.content.Context;

public class CoreReportEngine extends AdReportEngine {
    public CoreReportEngine(Context context, boolean isTest, String channel) {
        super(context, isTest, channel);
    }
}
