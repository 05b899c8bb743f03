/*
 * Fills one SLS log record with device, app, network and user fields. The single static method
 * takes the application context from ContextUtils, hardware and storage figures from CommonUtil,
 * identifiers from AConfig, DeviceUtil and OAIDUtils, and the user id and creation time from
 * static fields on MethodChannelPlugin. It writes each value as a string key/value pair on the Log
 * passed in and keeps no state of its own.
 */
package com.galvetor.mbxj.boxtracker;

import android.os.Build;

import com.aliyun.sls.android.producer.Log;
import com.appbox.baseutils.ChannelUtils;
import com.appbox.baseutils.ContextUtils;
import com.g.is.AConfig;
import com.g.is.NetworkUtil;
import com.galvetor.mbxj.MethodChannelPlugin;
import com.galvetor.mbxj.utils.CommonUtil;
import com.galvetor.mbxj.utils.OAIDUtils;

public class LiquidReportEngine {
    /**
     * Keys are written in the order below, and isTest is stored as "true" or "false". If any
     * getter throws, the method ends quietly: keys already written stay in the log and the rest
     * are missing.
     */
    public static void logBaseSLS(Log log, boolean isTest) {
        try {
            log.putContent("is_test", String.valueOf(isTest));//是否是测试环境数据
            // report_id and event_id each make their own DeviceUtil.getUUID() call rather than
            // sharing one value.
            log.putContent("report_id", DeviceUtil.getUUID());//数据标示
            log.putContent("mac_addr", AConfig.getMAC());//设备MAC地址
            log.putContent("version_name", DeviceUtil.getAppVersionName(ContextUtils.getApplicationContext()));
            // 当前版本名称
            log.putContent("channel_name", ChannelUtils.getChannelName(ContextUtils.getApplicationContext()));
            // 应用下载渠道
            log.putContent("phone_model", AConfig.getSystemModel());// 手机型号
            log.putContent("phone_brand", AConfig.getDeviceBrand());// 手机品牌
            // The manufacturer and the release version come straight from android.os.Build
            // constants.
            log.putContent("phone_manufacturer", Build.MANUFACTURER);// 手机厂商
            log.putContent("system_version", Build.VERSION.RELEASE);
            // 手机系统版本号
            log.putContent("cpu_info", CommonUtil.getCpuInfo());// CPU型号
            log.putContent("cpu_core_num", CommonUtil.getCpuCoreNum());//	CPU核心个数
            log.putContent("total_ram", CommonUtil.getTotalRam());
            //内存总量
            log.putContent("total_capacity", CommonUtil.getTotalMemorySize(ContextUtils.getApplicationContext()));
            // 磁盘总容量
            log.putContent("remain_capacity", CommonUtil.getTotalAvailableMemorySize(ContextUtils.getApplicationContext()));
            // 磁盘可用容量
            log.putContent("display_metrics", CommonUtil.getDisplayMetrics(ContextUtils.getApplicationContext())); // 屏幕尺寸
            // This is the same AConfig.getMAC() call used for mac_addr.
            log.putContent("wifi_mac_addr", AConfig.getMAC());//当前连接wifi的mac地址
            // getCarrierCode returns an int from 0 to 4, which is turned into its decimal string
            // here.
            log.putContent("operator", String.valueOf(CommonUtil.getCarrierCode(ContextUtils.getApplicationContext())));
            // 当前运营商 0未知1移动2联通3电信4铁通
            log.putContent("network", NetworkUtil.getNetWorkType(ContextUtils.getApplicationContext()));
            // 当前联网方式
            log.putContent("android_id", AConfig.getANDROIDID());//android系统id
            log.putContent("device_id", AConfig.getDeviceID());
            // 设备id
            log.putContent("oaid", OAIDUtils.getInstance().getOaid());// android系统10及以上手机id
            log.putContent("event_id", DeviceUtil.getUUID());
            // 一次事件标识uuid
            log.putContent("package_name", ContextUtils.getApplicationContext().getPackageName());
            // 应用包名
            log.putContent("system_time", "" + CommonUtil.getCurrentTime());
            // 系统时间
            log.putContent("battery_br", CommonUtil.getBatteryBr(ContextUtils.getApplicationContext()));
            //剩余电量和总电量的比值计算得到的电池电量百分比
            log.putContent("ringer_mode", CommonUtil.getRingerMode(ContextUtils.getApplicationContext()));
            // 获取手机当前的响铃的模式
            log.putContent("user_id", MethodChannelPlugin.userId);
            //用户id
            log.putContent("create_time", MethodChannelPlugin.createTime);
            //注册时间
        } catch (Exception ex) {

        }
    }
}
