/*
 * Opens the customer-service conversation screen with the user's details and reads the app's
 * display name; a private helper computes an age from a birth date string. startMQ builds a client
 * info map and starts the conversation activity from the current activity in ActivityManagerUtils.
 * It then installs a lifecycle callback that measures how long the conversation stayed open and
 * closes the chat service when the conversation screen is destroyed.
 */
package com.galvetor.mbxj.utils;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.appbox.baseutils.ActivityManagerUtils;
import com.appbox.baseutils.ContextUtils;
import com.g.is.AConfig;
import com.meiqia.core.MQManager;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;
import com.meiqia.meiqiasdk.callback.MQActivityLifecycleCallback;
import com.meiqia.meiqiasdk.imageloader.MQGlideImageLoader4;
import com.meiqia.meiqiasdk.imageloader.MQImage;
import com.meiqia.meiqiasdk.util.MQConfig;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MQUtils {
    /**
     * Opens the conversation screen from the current activity, using the device id as the
     * customized id. gender "man" maps to "男" and "woman" to "女"; anything else, including
     * null, maps to "未知".
     */
    public static void startMQ(String nickName, String avatar, String externalId, String gender) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "1");
        MQImage.setImageLoader(new MQGlideImageLoader4());
        final Map<String, String> clientInfo = new HashMap<>();
        //传入初始化为自定义的顾客昵称和头像，常用于无注册功能的App
        clientInfo.put("name", nickName);
        clientInfo.put("avatar", avatar);
        clientInfo.put("user_id", externalId);
        clientInfo.put("device_id", AConfig.getDeviceID());
        // comment is the app label and the client version joined by a space. If getAppName returns
        // null, concatenation puts "null" there.
        clientInfo.put("comment", getAppName() + " " + AConfig.getClientVersion());
        clientInfo.put("gender", "man".equals(gender) ? "男" : "woman".equals(gender) ? "女" : "未知");
        String customizedId = AConfig.getDeviceID();
        // setClientInfo and updateClientInfo both receive the same map.
        Intent intent = new MQIntentBuilder(ActivityManagerUtils.getInstance().getCurrentActivity())
                .setCustomizedId(customizedId)
                .setClientInfo(clientInfo)
                .updateClientInfo(clientInfo) //设置顾客信息，若无此需求，可不设置此行
                .build();
        ActivityManagerUtils.getInstance().getCurrentActivity().startActivity(intent);
        // The start time is taken after startActivity returns.
        final long time = System.currentTimeMillis();
        // The callback is handed to MQConfig through a static setter and captures this call's
        // start time. Only onActivityDestroyed does any work.
        MQConfig.setActivityLifecycleCallback(new MQActivityLifecycleCallback() {
            @Override
            public void onActivityCreated(MQConversationActivity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(MQConversationActivity activity) {

            }

            @Override
            public void onActivityResumed(MQConversationActivity activity) {

            }

            @Override
            public void onActivityPaused(MQConversationActivity activity) {

            }

            @Override
            public void onActivityStopped(MQConversationActivity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(MQConversationActivity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(MQConversationActivity activity) {
                long finishTime = System.currentTimeMillis();
                // The duration is in milliseconds: opened at 1,000 ms and destroyed at 61,000 ms
                // gives "60000".
                long durationTime = finishTime - time;
                Map<String, String> params = new HashMap<>();
                params.put("duration", String.valueOf(durationTime));
                params.put("type", "0");
                // Stops the chat service once the conversation screen is destroyed.
                MQManager.getInstance(activity).closeMeiqiaService();
            }
        });
    }


    /**
     * Looks up the application's label resource and returns its string. If the label is not a
     * resource id (labelRes is 0), or any lookup fails, null is returned.
     */
    public static synchronized String getAppName() {
        try {
            PackageManager packageManager = ContextUtils.getApplicationContext().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    ContextUtils.getApplicationContext().getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return ContextUtils.getApplicationContext().getResources().getString(labelRes);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    /**
     * Parses birth as yyyy-MM-dd; an unparseable string or a date after now gives 0. The age is
     * the year difference, minus one if today's day of year comes before the birth day of year.
     * For example, born on day 200 and checked on day 100 thirty years later gives 29.
     */
    private static int getAgeByBirth(String birth) {
        int age = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = sdf.parse(birth);
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());

            Calendar birthCal = Calendar.getInstance();
            birthCal.setTime(date);

            if (birthCal.after(cal)){
                return 0;
            }

            int yearNow = cal.get(Calendar.YEAR);
            int dayOfYearNow = cal.get(Calendar.DAY_OF_YEAR);

            int yearBirth = birthCal.get(Calendar.YEAR);
            int dayOfYearBirth = birthCal.get(Calendar.DAY_OF_YEAR);

            age = yearNow - yearBirth;

            // 今年生日还没到，年龄减一
            if (dayOfYearNow < dayOfYearBirth){
                age--;
            }

            return age;
        }catch (Exception e){
        }
        return age;
    }

}
