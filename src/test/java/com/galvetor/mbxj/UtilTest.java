/*
 * Robolectric tests check the app's device-info helpers (CommonUtil, PackageManagerCache,
 * ThreadPriorityFactory, EncryptConstants, MQUtils) against values each test either plants through
 * Robolectric shadows or reads itself from /proc and /sys. Every test first sets up state (SIM
 * operator, sticky battery intent, screen qualifiers, ringer mode, installed packages, IMEI) on
 * the `app` context inherited from AppTestBase. It then compares the helper's output with the
 * expected value. firstLine is the one shared helper; it reads a file's first line so the test can
 * compute the expected CPU and RAM text the same way on any host.
 */
package com.galvetor.mbxj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.media.AudioManager;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.galvetor.mbxj.utils.CommonUtil;
import com.galvetor.mbxj.utils.MQUtils;
import com.galvetor.mbxj.utils.PackageManagerCache;
import com.galvetor.mbxj.utils.ThreadPriorityFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

public class UtilTest extends AppTestBase {
    /**
     * Returns null for an empty file; try-with-resources closes the reader even when readLine
     * throws.
     */
    static String firstLine(String path) throws Exception {
        try (BufferedReader r = new BufferedReader(new FileReader(path))) {
            return r.readLine();
        }
    }

    @Test
    public void carrierCodeBySimOperatorPrefix() {
        ShadowTelephonyManager tm = shadowOf(app.getSystemService(TelephonyManager.class));
        // Paired by index with codes: each SIM operator must map to the code at the same position.
        // Both the empty operator and 31026 expect 0.
        String[] ops = {"46000", "46001", "46003", "46020", "", "31026"};
        int[] codes = {1, 2, 3, 4, 0, 0};
        for (int i = 0; i < ops.length; i++) {
            tm.setSimOperator(ops[i]);
            // The operator string is the assertion message, so a failure names the case.
            assertEquals(ops[i], codes[i], CommonUtil.getCarrierCode(app));
        }
    }

    @Test
    public void ramCpuAndCoresFromProcAndSys() throws Exception {
        // The first /proc/meminfo line has the form "MemTotal: <n> kB", so whitespace-split index
        // 1 is the size in kB.
        long kb = Long.parseLong(firstLine("/proc/meminfo").split("\\s+")[1]);
        // Expects kB rounded up to whole GB at 1048576 kB per GB; e.g. 3900000 kB gives 3.72, so
        // "4GB".
        assertEquals((long) Math.ceil(kb / 1048576.0) + "GB", CommonUtil.getTotalRam());
        String cpu = firstLine("/proc/cpuinfo");
        // Expects the text after the first colon with leading blanks stripped; e.g. "processor\t:
        // 0" gives "0".
        assertEquals(cpu.substring(cpu.indexOf(':') + 1).stripLeading(), CommonUtil.getCpuInfo());
        // Counts only entries named cpu plus one digit, so cpufreq and cpu10 and above are not
        // counted. If the directory can't be listed, list returns null and "unknow" is expected.
        String[] cores = new File("/sys/devices/system/cpu").list((d, n) -> n.matches("cpu\\d"));
        assertEquals(cores == null ? "unknow" : "" + cores.length, CommonUtil.getCpuCoreNum());
    }

    @Test
    public void batteryPercentFromStickyIntent() {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("scale", 100);
        // The copy gets level 37 while battery itself keeps only scale 100, so the second
        // broadcast carries no level.
        app.sendStickyBroadcast(new Intent(battery).putExtra("level", 37));
        assertEquals("37.0%", CommonUtil.getBatteryBr(app));
        // This sticky intent replaces the previous one, so the helper sees no level, and the
        // expected text is "-100.0%".
        app.sendStickyBroadcast(battery);
        assertEquals("-100.0%", CommonUtil.getBatteryBr(app));
    }

    @Test
    public void displayMetricsAndRingerMode() {
        // At xhdpi one dp is two pixels, so 360x640 dp becomes 720x1280 px.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-xhdpi");
        assertEquals("720x1280", CommonUtil.getDisplayMetrics(app));
        // RINGER_MODE_VIBRATE is 1 in AudioManager, hence the expected "1".
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertEquals("1", CommonUtil.getRingerMode(app));
    }

    /**
     * Builds a package whose label is "Label <name>" and whose one signature comes from hex
     * "0102", so appSign has bytes to work from. Flags choose system or user app.
     */
    static PackageInfo pkg(String name, int flags) {
        PackageInfo p = new PackageInfo();
        p.packageName = name;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = name;
        p.applicationInfo.flags = flags;
        p.applicationInfo.nonLocalizedLabel = "Label " + name;
        p.signatures = new Signature[] {new Signature("0102")};
        return p;
    }

    @Test
    public void installedPackagesAreNonSystemApps() throws Exception {
        shadowOf(app.getPackageManager()).installPackage(pkg("com.other.app", 0));
        shadowOf(app.getPackageManager()).installPackage(pkg("com.sys.app", ApplicationInfo.FLAG_SYSTEM));
        PackageManagerCache cache = new PackageManagerCache();
        // Counts are compared with list.length() rather than a fixed number, so other non-system
        // packages present in the test environment don't break the test.
        JSONArray list = new JSONArray(cache.getInstalledPackages(app));
        JSONObject other = null;
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            assertNotEquals("com.sys.app", o.getString("packageName"));
            if (o.getString("packageName").equals("com.other.app")) other = o;
        }
        assertNotNull(other);
        assertEquals("Label com.other.app", other.getString("appName"));
        assertFalse(other.getString("appSign").isEmpty());
        assertEquals(list.length(), cache.getMobListAppSize(app));
        List<String> names = cache.getMyAppPackageInfos(app);
        assertEquals(list.length(), names.size());
        assertTrue(names.contains("com.other.app"));
    }

    @Test
    public void newThreadClampsPriority() throws Exception {
        // Each pair is requested priority and expected priority: 50 clamps to
        // THREAD_PRIORITY_LOWEST, -20 clamps to THREAD_PRIORITY_FOREGROUND, and 5 stays as is.
        int[][] cases = {{50, Process.THREAD_PRIORITY_LOWEST}, {-20, Process.THREAD_PRIORITY_FOREGROUND}, {5, 5}};
        for (int[] c : cases) {
            // One-element arrays let the lambda report back, since captured locals must be
            // effectively final.
            int[] seen = {Integer.MIN_VALUE};
            boolean[] ran = {false};
            Thread t = ThreadPriorityFactory.newThread("p", c[0], () -> {
                seen[0] = Process.getThreadPriority(Process.myTid());
                ran[0] = true;
            });
            assertEquals("ThreadPriorityFactory-p", t.getName());
            t.start();
            // join makes sure the runnable has finished and its writes are visible before the
            // asserts.
            t.join();
            assertTrue(ran[0]);
            assertEquals(c[1], seen[0]);
        }
    }

    @Test
    public void imeiB6IsBase64OfImei() {
        // With no IMEI set yet, the empty string is expected.
        assertEquals("", EncryptConstants.getImeiB6());
        shadowOf(app.getSystemService(TelephonyManager.class)).setImei("864000000000001");
        // Expects standard padded Base64 of the IMEI's UTF-8 bytes.
        assertEquals(java.util.Base64.getEncoder().encodeToString("864000000000001".getBytes(StandardCharsets.UTF_8)),
                EncryptConstants.getImeiB6());
    }

    @Test
    public void appNameIsManifestLabel() {
        assertEquals("mbxj", MQUtils.getAppName());
        assertEquals(app.getString(R.string.app_name), MQUtils.getAppName());
    }
}
