/*
 * Sends tracking events to AppReportEngine and holds them in a SharedPreferences cache until
 * report_init in file_user_data is true. Before then, onEvent appends each event to a JSON array
 * under key_tracker_cache on a background thread. After that, it sends the event directly and then
 * calls sendCacheEventInfo, which replays and clears the cache. The cache writer and the replay
 * both lock on the MultiProcessBoxTracker class. Each sent event gets a device_id from
 * GlobalConfig.
 */
package com.galvetor.mbxj.boxtracker;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.appbox.baseutils.GlobalConfig;
import com.appbox.baseutils.LogOut;
import com.appbox.baseutils.SharePreferenceUtil;
import com.g.is.AppReportEngine;
import com.galvetor.mbxj.utils.ThreadPriorityFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MultiProcessBoxTracker {
    private static final String TAG = "ReportBoxTracker";

    public static void onEvent(String eventName, Map<String, String> eventValue) {
        if (!SharePreferenceUtil.getBoolean("file_user_data","report_init",false)) {
            Map<String, String> tempParams = eventValue == null ? new HashMap<>() : eventValue;
            // The map is serialized when the thread runs, not at call time, so changes the caller
            // makes to it in the meantime can end up in the cache.
            Thread trackerCacheThread = ThreadPriorityFactory.newThread("tracker_cache", () -> {
                // One writer at a time: each thread reads, appends to and writes back the whole cache.
                synchronized (MultiProcessBoxTracker.class) {
                    String cache = SharePreferenceUtil.getString("file_user_data", "key_tracker_cache", "");
                    List<String> cacheList = new ArrayList<>();
                    if (!TextUtils.isEmpty(cache)) {
                        JSONArray jsonArray = JSONArray.parseArray(cache);
                        for (int i = 0; i < jsonArray.size(); i++) {
                            cacheList.add(jsonArray.get(i).toString());
                        }
                    }
                    Map<String, Object> info = new HashMap<>();
                    info.put("event_name", eventName);
                    info.put("params", JSON.toJSONString(tempParams));
                    // Each entry is a JSON object string holding event_name and params, and params
                    // is itself a JSON string. For example, two cached events give a two-element
                    // array of such strings.
                    cacheList.add(JSON.toJSONString(info));
                    String toSaveString = JSON.toJSONString(cacheList);
                    LogOut.debug("saveString", toSaveString);
                    SharePreferenceUtil.saveString("file_user_data", "key_tracker_cache", toSaveString);
                }
            });
            trackerCacheThread.start();
            return;
        }
        try {
            Map<String, String> params = eventValue;
            if (params == null) {
                params = new HashMap<>();
            }
            // device_id is added to this map in place, so a non-null map from the caller gains
            // that key.
            appendCommonParams(params);
            AppReportEngine.getAppReportEngine().onEvent(eventName, params);
            sendCacheEventInfo();
        } catch (Exception e) {

        }

    }

    /**
     * 上传缓存的event事件
     */
    public static synchronized void sendCacheEventInfo() {
        String eventInfo = SharePreferenceUtil.getString("file_user_data", "key_tracker_cache", "");
        if (TextUtils.isEmpty(eventInfo)) {
            return;
        }
        List<String> eventList = new ArrayList<>();
        JSONArray jsonArrayTemp = JSONArray.parseArray(eventInfo);
        for (int i = 0; i < jsonArrayTemp.size(); i++) {
            eventList.add(jsonArrayTemp.get(i).toString());
        }

        if (eventList.isEmpty()) {
            return;
        }

        // Each entry is unwrapped twice, first the outer object and then its params string, and
        // every value is turned into a string. An entry that fails to parse only skips itself.
        for (String eventStr : eventList) {
            try {
                JSONObject jsonObject = new JSONObject(eventStr);
                String eventName = jsonObject.optString("event_name");
                Map<String, String> params = new HashMap<>();
                JSONObject jsonObjectTemp = new JSONObject(jsonObject.optString("params"));
                Iterator<String> iterator = jsonObjectTemp.keys();
                String key;
                while (iterator.hasNext()) {
                    key = iterator.next();
                    params.put(key, jsonObjectTemp.get(key).toString());
                }
                appendCommonParams(params);
                AppReportEngine.getAppReportEngine().onEvent(eventName, params);
            } catch (Exception exception) {

            }
        }
        // The cache is cleared after the loop even when entries were skipped, so those entries are
        // dropped.
        SharePreferenceUtil.saveString("file_user_data", "key_tracker_cache", "");

    }

    public static final String TIME_P = "time_p";

    /**
     * 页面进入埋点
     */
    public static void onPageResume(String pageName, Map<String, String> params) {
        // is_first_enter defaults to true, so page events are dropped until it is saved as false.
        // params must be non-null because it is written to directly.
        if (SharePreferenceUtil.getBoolean("file_user_data", "is_first_enter", true)) {
            return;
        }
        appendCommonParams(params);
        params.put("act_page", pageName);
        AppReportEngine.getAppReportEngine().onEvent("b_entry_page", params);
        LogOut.debug(TAG, "eventName=" + "b_entry_page" + " act_page=" + pageName);
    }

    /**
     * 页面离开埋点
     */
    public static void onPagePause(String pageName, Map<String, String> params) {
        if (SharePreferenceUtil.getBoolean("file_user_data", "is_first_enter", true)) {
            return;
        }
        appendCommonParams(params);
        params.put("act_page", pageName);
        // Leaving events go through onEventNow, while entering events use onEvent.
        AppReportEngine.getAppReportEngine().onEventNow("b_leave_page", params);
        LogOut.debug(TAG, "eventName=" + "b_leave_page" + " act_page=" + pageName);
    }

    /**
     * On null, the new map exists only inside this method, so nothing is added for the caller.
     * Callers must pass the map they want filled.
     */
    private static void appendCommonParams(Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("device_id", GlobalConfig.instance().getDeviceID());
    }
}
