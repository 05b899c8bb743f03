/*
 * Drives MainActivity under Robolectric from a script on stdin. main runs the run test through
 * JUnit, and run turns each line into either an "idle N" step or a method call on "channel/home"
 * with optional JSON object arguments, printing the reply. After every line it prints and clears
 * the activities started and the latest toast. At the end of input it tears the activity down.
 */
package com.galvetor.mbxj.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.galvetor.mbxj.MainActivity;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// Runs the app under Robolectric and plays the Dart side of "channel/home" from stdin lines.
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        // Set before runClasses, because the Robolectric runner reads its properties when it is
        // built.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result r = JUnitCore.runClasses(Start.class);
        // Prints each failure with its stack trace; exit code 1 on any failure lets a calling
        // script detect it.
        r.getFailures().forEach(f -> System.out.println("FAILED: " + f + "\n" + f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Sends android.util.Log output to stdout, so app logs interleave with the replies printed
        // below.
        ShadowLog.stream = System.out;
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            // Splits once at the first run of whitespace: "getVersionName" gives one part, while
            // "report {"a": 1}" gives the method and the whole JSON text, spaces included.
            String[] parts = line.split("\\s+", 2);
            String method = parts[0];
            if (method.equals("idle")) {
                // A missing or non-numeric count throws and ends the run as a test failure.
                int ms = Integer.parseInt(parts[1].trim());
                // One step per started 50 ms: "idle 120" runs three steps, 150 ms of looper time.
                // The short real sleep lets background threads post to the main looper between
                // steps.
                for (int t = 0; t < ms; t += 50) {
                    Thread.sleep(20);
                    ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                }
                System.out.println("idle " + ms);
            } else {
                Object args = parts.length > 1 ? convert(new JSONObject(parts[1])) : null;
                // A one-element array, since the anonymous Result cannot assign a local. The
                // Result stays registered, so a reply that comes during a later idle line is still
                // printed then.
                boolean[] replied = {false};
                c.get().getFlutterEngine().getDartExecutor().send("channel/home", new MethodCall(method, args), new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        replied[0] = true;
                        System.out.println(method + " -> success: " + result);
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        replied[0] = true;
                        System.out.println(method + " -> error: " + errorCode + " | " + errorMessage + " | " + errorDetails);
                    }

                    @Override
                    public void notImplemented() {
                        replied[0] = true;
                        System.out.println(method + " -> not implemented");
                    }
                });
                // Runs the main-thread work the call queued, so a reply posted on the main looper
                // has arrived before the check.
                shadowOf(Looper.getMainLooper()).idle();
                if (!replied[0]) System.out.println(method + " -> no reply (yet)");
            }
            Intent started;
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                System.out.println("started: " + started + " extras=" + started.getExtras());
            }
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                // Reset so the same toast is not printed again after the next line.
                ShadowToast.reset();
            }
        }
        c.pause().stop().destroy();
        System.out.println("end");
    }

    // JSON as Flutter's codec hands it over: objects as HashMaps, JSONObject.NULL as null.
    private static Object convert(Object v) throws Exception {
        // Only JSONObject values are converted, recursively: {"a":{"b":null},"n":1} becomes
        // {a={b=null}, n=1}. JSONArray values pass through as they are, with any nulls inside them
        // left as JSONObject.NULL.
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String k = keys.next();
                map.put(k, convert(o.get(k)));
            }
            return map;
        }
        return v == JSONObject.NULL ? null : v;
    }
}
