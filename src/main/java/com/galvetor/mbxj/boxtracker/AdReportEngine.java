/*
 * Sends each reported event to an SLS log store as one log record. The constructor opens a
 * LogProducerClient for the project and store that PackageDataUtils names. onEvent fills a Log
 * with the base fields from LiquidReportEngine.logBaseSLS, then the event name, the channel and
 * each argument pair, and hands it to the client.
 */
package com.galvetor.mbxj.boxtracker;

import android.content.Context;

import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.appbox.baseutils.PackageDataUtils;

import java.util.Map;

public class AdReportEngine implements ReportEngine {
    private final boolean isTest;
    private final String channel;
    private final LogProducerClient client;

    public AdReportEngine(Context context, boolean isTest, String channel) {
        this.isTest = isTest;
        this.channel = channel;
        client = new LogProducerClient(PackageDataUtils.getSlsProject(), PackageDataUtils.getSlsLogStoreName());
    }

    @Override
    public void onEvent(String eventname, Map<String, String> args) {
        Log log = new Log();
        LiquidReportEngine.logBaseSLS(log, isTest);
        log.putContent("event_name", eventname);
        log.putContent("channel", channel);
        // A null map sends only the base fields, name and channel.
        if (args != null) {
            for (Map.Entry<String, String> e : args.entrySet()) {
                log.putContent(e.getKey(), e.getValue());
            }
        }
        client.addLog(log);
    }
}
