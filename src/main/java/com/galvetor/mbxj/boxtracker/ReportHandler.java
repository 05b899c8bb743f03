/*
 * Fans events out to engines registered on one shared ReportHandler instance, and forwards core
 * events to a separately assigned static engine.
 */
package com.galvetor.mbxj.boxtracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportHandler {

    private static final ReportHandler instance = new ReportHandler();

    private List<ReportEngine> reportEngines;

    public static CoreReportEngine coreDataEngine;


    private ReportHandler() {
    }

    public static ReportHandler getInstance() {
        return instance;
    }

    /**
     * The list is created on the first registration. Engines are called in registration order, and
     * an engine registered twice is called twice.
     */
    public static void register(ReportEngine engine) {
        if (instance != null) {
            if (instance.reportEngines == null) {
                instance.reportEngines = new ArrayList<>();
            }
            instance.reportEngines.add(engine);
        }
    }

    public static void onEvent(String eventName, Map<String, String> params) {
        if (instance.reportEngines != null) {
            for (int i = 0; i < instance.reportEngines.size(); i++) {
                instance.reportEngines.get(i).onEvent(eventName, params);
            }
        }
    }

    /**
     * Does nothing until coreDataEngine is assigned. That engine is separate from the registered
     * list.
     */
    public static void onCoreEvent(String eventName, Map<String, String> params){
        if (coreDataEngine != null){
            coreDataEngine.onEvent(eventName,params);
        }
    }
}
