/*
 * Gives each test a freshly started AppActivity under Robolectric, plus helpers that drive it and
 * read what it logged. start launches one local StatsServer per JVM and sets n7g.url to its
 * address. It then nulls the static instances of SDKWrapper, JGooglePlay and the log classes by
 * reflection, empties JLog's logs list and BillingClient's owned purchases, and drops the Facebook
 * token and profile. Only after that does it build the activity and run the main looper. The other
 * helpers answer a permission request, run the looper, and collect ShadowLog lines by tag, polling
 * for replies that arrive on HTTP threads.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.facebook.AccessToken;
import com.facebook.Profile;

import host.StatsServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts AppActivity as Android does. The app's singletons outlive one Robolectric test, so an
 * earlier start's are cleared first.
 */
public final class TestApp {
    /** The stats server stand-in that N7gLog is pointed at, started with the first app. */
    public static StatsServer stats;

    public static ActivityController<AppActivity> start(Intent intent) {
        // stats is static, so a single server serves every test in the JVM. n7g.url is set before
        // the first activity is built, so anything read during that first setup already sees the
        // local address.
        if (stats == null) {
            try {
                stats = new StatsServer();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            System.setProperty("n7g.url", stats.url());
        }
        try {
            // These resets all come before buildActivity, so the new activity's setup never meets
            // instances left by an earlier test. A missing class or field fails the test as an
            // AssertionError.
            clear(SDKWrapper.class, "mInstance");
            clear(JGooglePlay.class, "mInstance");
            clear(Class.forName("log.AJLog"), "_ins_");
            clear(Class.forName("log.ShuShuLog"), "sInstance");
            clear(Class.forName("log.N7gLog"), "_ins_");
            Field logs = Class.forName("log.JLog").getDeclaredField("logs");
            logs.setAccessible(true);
            ((List<?>) logs.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Empties each list in place and keeps the map's keys.
        for (List<Purchase> owned : BillingClient.OWNED.values()) owned.clear();
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        // setup() takes the activity through create, start and resume. idle() then runs the work
        // those steps posted to the main looper, so callers get an app that has settled.
        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class, intent).setup();
        idle();
        return app;
    }

    public static ActivityController<AppActivity> start() {
        return start(null);
    }

    /**
     * Works only on static fields, because the receiver passed is null. A field of primitive type
     * would make set throw IllegalArgumentException.
     */
    private static void clear(Class<?> c, String name) throws ReflectiveOperationException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Answers the last permission request the way Android delivers it. */
    public static void answerPermissions(Activity activity, boolean grant) {
        // Takes the next activity started for a result, so it must follow the permission request.
        // With none pending, request is null and this throws NullPointerException.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        if (grant) shadowOf(activity.getApplication()).grantPermissions(names);
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // RESULT_OK is sent for a denial as well; grant or denial is carried only in the results
        // array.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The log lines of one tag, e.g. "Script" for what reached the script side. */
    public static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) lines.add(item.msg);
        return lines;
    }

    public static List<String> script() {
        return logs("Script");
    }

    /** Waits, running the main looper, until the script side got n replies (HTTP threads). */
    public static List<String> awaitScript(int n) throws InterruptedException {
        // Polls at most 100 times, 50 ms apart, which is about 5 s. It returns whatever arrived
        // even if that is fewer than n, so the caller's assertion reports the shortfall.
        for (int i = 0; i < 100 && script().size() < n; i++) {
            Thread.sleep(50);
            idle();
        }
        return script();
    }
}
