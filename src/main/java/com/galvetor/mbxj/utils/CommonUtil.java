/*
 * Static helpers that read device facts for reporting: CPU model and core count from /proc and
 * /sys, RAM, storage, screen size, SIM operator, battery, ringer mode, and MAC and IP addresses.
 * Most methods catch their own exceptions and return a placeholder such as "unknow", "unknown", ""
 * or 0. The wifi and local MAC lookups keep their results in static fields so later calls reuse
 * them.
 */
package com.galvetor.mbxj.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;

import com.mobile.mobilehardware.utils.DoubleUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.regex.Pattern;

public class CommonUtil {

    /**
     * Reads only the first line of /proc/cpuinfo and splits it at the first colon plus whitespace,
     * returning the part after it. For example, "Processor\t: ARMv7 rev 1" yields "ARMv7 rev 1".
     * File and read errors return "unknow".
     */
    public static String getCpuInfo() {
        try (FileReader fr = new FileReader("/proc/cpuinfo");
             BufferedReader br = new BufferedReader(fr)) {
            /** 读取cpu信息第一行，以冒号及其后的空白为分割符 */
            String[] cpuInfos = br.readLine().split(":\\s+", 2);
            for (int i = 0; i < cpuInfos.length; i++) {
                Log.e("GlobalConfig", "getCpuName" + cpuInfos[i]);
            }
            /** 返回cpu信息 */
            return cpuInfos[1];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "unknow";
    }

    public static String getTotalRam() {
        return gainTotalRam();
    }

    /**
     * Takes the number from the first /proc/meminfo line, which is in kilobytes, divides it by
     * 1024*1024 and rounds up to whole GB. For example, "MemTotal: 3809012 kB" gives 3.63, which
     * is reported as "4GB". Any read or parse error returns "unknow".
     */
    private static String gainTotalRam() {
        String value = "0";
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            value = br.readLine().split("\\s+")[1];
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "unknow";
        }
        int gbValue = 0;
        if (value != null) {
            gbValue = (int) Math.ceil(Float.parseFloat(value) / (1024 * 1024));
        }
        value = gbValue + "GB";
        return value;
    }


    /**
     * 获得磁盘总容量
     */
    public static String getTotalMemorySize(Context mContext) {
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSizeLong = stat.getBlockSizeLong();
            long blockCountLong = stat.getBlockCountLong();
            // Bytes are block count times block size in long arithmetic, so 1,000,000 blocks of
            // 4096 bytes give 4,096,000,000. A mounted external volume is added on top.
            long totalSize = blockCountLong * blockSizeLong;
            if (isExternalStorageAvailable()) {
                File pathSD = Environment.getExternalStorageDirectory();
                StatFs statSD = new StatFs(pathSD.getPath());
                long blockSizeLongSD = statSD.getBlockSizeLong();
                long blockCountLongSD = statSD.getBlockCountLong();
                totalSize += blockCountLongSD * blockSizeLongSD;
            }
            // formatFileSize turns the byte count into a short locale-aware string with units. Any
            // failure returns an empty string.
            return Formatter.formatFileSize(mContext, totalSize);
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * 判断SD卡是否存在
     */
    public static boolean isExternalStorageAvailable() {
        try {
            return Environment.MEDIA_MOUNTED
                    .equals(Environment.getExternalStorageState());
        } catch (Exception ex) {
            return false;
        }
    }

    public static String getTotalAvailableMemorySize(Context mContext) {
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            // This is the same sum as getTotalMemorySize, but it counts only the blocks available
            // to the app, over data plus mounted external storage.
            long availableBlocksLong = stat.getAvailableBlocksLong();
            long blockSizeLong = stat.getBlockSizeLong();
            long totalAvailableSize = availableBlocksLong * blockSizeLong;
            if (isExternalStorageAvailable()) {
                File pathSD = Environment.getExternalStorageDirectory();
                StatFs statSD = new StatFs(pathSD.getPath());
                long availableBlocksLongSD = statSD.getAvailableBlocksLong();
                long blockSizeLongSD = statSD.getBlockSizeLong();
                totalAvailableSize += availableBlocksLongSD * blockSizeLongSD;
            }
            return Formatter.formatFileSize(mContext, totalAvailableSize);
        } catch (Exception ex) {
            return "";
        }
    }

    public static String getDisplayMetrics(Context mContext) {
        // Returns width then height in pixels from the context's resources, for example
        // "1080x2340".
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }


    /**
     * 获取当前手机运营商
     *
     * @return 1:中国移动 2:中国联通 3:中国电信 4:中国铁通 0:未知
     */
    public static int getCarrierCode(Context mContext) {
        int carrier = 0;
        try {
            TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            // The SIM operator string is matched by prefix against fixed lists to give the codes
            // in the doc above; "46001", for example, gives 2. An empty string, an unlisted prefix
            // or an exception leaves 0.
            String imsi = telManager.getSimOperator();
            if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46004")
                    || imsi.startsWith("46007") || imsi.startsWith("46008")) {
                carrier = 1;
            } else if (imsi.startsWith("46001") || imsi.startsWith("46006")
                    || imsi.startsWith("46009")) {
                carrier = 2;
            } else if (imsi.startsWith("46003") || imsi.startsWith("46005")
                    || imsi.startsWith("46011")) {
                carrier = 3;
            } else if (imsi.startsWith("46020")) {
                carrier = 4;
            }
        } catch (Exception ex) {
        }
        return carrier;
    }

    /**
     * 获取系统当前时间
     */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * 获取手机电池剩余电量
     */
    public static String getBatteryBr(Context mContext) {
        String batteryBr = "unknown";
        try {
            // get battery percentage
            Intent batteryIntent = mContext.registerReceiver(null,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            // Registering a null receiver returns the last sticky battery broadcast without
            // registering anything, or null if there is none. A null result leaves "unknown".
            if (batteryIntent != null) {
                int rawlevel = batteryIntent.getIntExtra("level", -1);
                int scale = batteryIntent.getIntExtra("scale", -1);
                double level = -1;
                // When both extras are present, level is their ratio (45/100 gives 0.45), which is
                // then multiplied by 100 and suffixed with "%". If either extra is missing, -1
                // goes through the same multiplication.
                if (rawlevel != -1 && scale != -1) {
                    level = DoubleUtil.divide(Double.valueOf(rawlevel), Double.valueOf(scale)).doubleValue();
                }
                batteryBr = DoubleUtil.mul(level, 100.0) + "%";
            }
        } catch (Exception e) {
            Log.e("BatteryListener", e.toString());
        }
        return batteryBr;
    }

    /**
     * 获取手机当前的响铃的模式
     */
    public static String getRingerMode(Context mContext) {
        try {
            AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            // Returns the AudioManager ringer mode constant as a decimal string.
            return "" + am.getRingerMode();
        } catch (Exception e) {
            return "unknown";
        }
    }


    public static String getCpuCoreNum() {
        return gainNumCores();
    }

    /**
     * 获取CPU核心数
     */
    private static String gainNumCores() {
        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                // 检查文件名是否以 cpu 开头，后面紧跟数字
                if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }

        // If the directory cannot be listed, listFiles returns null, the length access throws, and
        // "unknow" is returned.
        try {
            // 拿到目录
            File dir = new File("/sys/devices/system/cpu/");
            // 列出文件
            File[] files = dir.listFiles(new CpuFilter());
            // 返回文件个数
            return "" + files.length;
        } catch (Exception e) {
            e.printStackTrace();
            return "unknow";
        }
    }


    /**
     * Cached wifi MAC, which stays empty until a lookup succeeds.
     */
    private static String macAddress;

    /**
     * 获取wifi连接信息中的mac地址
     */
    public static String getMac(Context mContext) {
        return getMacCode(mContext);
    }

    /**
     * 获取当前连接wifi的mac地址
     */
    @SuppressLint("MissingPermission")
    private static String getMacCode(Context context) {
        try {
            // The lookup is repeated on each call while the cached value is null or empty. Once it
            // is set, the cached value is returned.
            if (TextUtils.isEmpty(macAddress)) {
                WifiManager wifi = (WifiManager)
                        context.getSystemService(Context.WIFI_SERVICE);
                macAddress = wifi.getConnectionInfo().getMacAddress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macAddress;
    }

    /**
     * Guards the local MAC lookup so that it runs at most once per process, even when it fails.
     */
    private static boolean hasGetLocalMac = false;
    private static String localMac;

    /**
     * 获取本地mac地址
     */
    public static String getLocalMac() {
        return getLocalMacCode();
    }

    /**
     * 获取本地mac地址
     */
    private static String getLocalMacCode() {
        try {
            if (TextUtils.isEmpty(localMac) && !hasGetLocalMac) {
                // The flag is set before the lookup, so if the lookup throws, later calls return
                // null without trying again.
                hasGetLocalMac = true;
                InetAddress ip = getLocalInetAddress();
                byte[] mac = NetworkInterface.getByInetAddress(ip).getHardwareAddress();
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < mac.length; i++) {
                    if (i != 0) {
                        sb.append(':');
                    }
                    String s = Integer.toHexString(mac[i] & 0xFF);
                    // Each byte becomes two hex digits, with 0 + s padding a single digit. The
                    // text is then uppercased and the colons removed, so bytes 0x0A and 0x1B
                    // become "0a:1b" and then "0A1B".
                    sb.append(s.length() == 1 ? 0 + s : s);
                }
                localMac = sb.toString().toUpperCase();
                localMac = localMac.replaceAll(":", "");
            }
        } catch (Exception e) {
        }

        return localMac;
    }

    /**
     * 获取ip
     */
    private static InetAddress getLocalInetAddress() {
        InetAddress ip = null;
        try {
            // 列举
            Enumeration<NetworkInterface> en_netInterface = NetworkInterface.getNetworkInterfaces();
            while (en_netInterface.hasMoreElements()) {// 是否还有元素
                NetworkInterface ni = en_netInterface.nextElement();// 得到下一个元素
                Enumeration<InetAddress> en_ip = ni.getInetAddresses();// 得到一个ip地址的列举
                while (en_ip.hasMoreElements()) {
                    ip = en_ip.nextElement();
                    // Keeps the first non-loopback address whose text has no colon, which skips
                    // IPv6 forms. Rejected candidates are reset to null so the outer loop can tell
                    // whether this interface matched. Null is returned if no address qualifies.
                    if (!ip.isLoopbackAddress() && ip.getHostAddress().indexOf(":") == -1)
                        break;
                    else
                        ip = null;
                }
                if (ip != null) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ip;
    }

}
