/*
 * Robolectric tests of SDKWrapper's script-facing calls. They cover lifecycle fan-out to the
 * modules, thread hopping of replies, device, network and locale queries, and text input. They
 * also cover HTTP get and post against a local server, screenshot copying behind a storage
 * permission, the clipboard, and both restart paths with their alarms. Most calls reply through
 * the main-thread handler, so tests idle the looper between a call and its check. HTTP replies
 * come from a worker thread and are awaited instead.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.widget.EditText;

import com.note7g.mergedesigner.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import log.JLog;

import net.N7Http;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SDKWrapperTest {
    @Test
    public void startAndLifecycleReachEveryModule() {
        ActivityController<AppActivity> app = TestApp.start();
        // Each module's calls are recorded by name in TestApp's logs; starting the activity has
        // already run it through resume.
        assertTrue(TestApp.logs("N7Ad").containsAll(List.of("vinit2 com.note7g.mergedesigner", "onResume")));
        assertTrue(TestApp.logs("Adjust").contains("onResume"));
        assertTrue(TestApp.logs("TalkingData").contains("init tdlog_appid_placeholder pop designer"));
        assertTrue(TestApp.logs("ThinkingData").get(0).startsWith("setSuperProperties"));
        app.pause();
        assertTrue(TestApp.logs("N7Ad").contains("onPause"));
        assertTrue(TestApp.logs("Adjust").contains("onPause"));
        // Its effect is not asserted; the call only has to accept a plain Object without throwing.
        SDKWrapper.onPayOK(new Object());
        app.stop().destroy();
        assertTrue(TestApp.logs("N7Ad").contains("onDestroy"));
        // The billing connection is closed: a purchase now fails to reach the store.
        JGooglePlay.pay("gem");
        TestApp.idle();
        // After teardown a pay replies -2 with the text "Service disconnected".
        assertTrue(TestApp.script().contains("NGFramework.sdks.NGSdk_gp,Appret,payed <- -2,Service disconnected"));
    }

    @Test
    public void replyFromAnyThreadReachesScriptOnceOnMainThread() throws Exception {
        TestApp.start();
        // The reply is sent from a worker thread, not the main thread.
        Thread t = new Thread(() -> SDKWrapper.n7calltojs("k", "v"));
        t.start();
        t.join();
        // Nothing arrives until the main looper runs, and then exactly one reply does.
        assertTrue(TestApp.script().isEmpty());
        TestApp.idle();
        assertEquals(List.of("k <- v"), TestApp.script());
    }

    @Test
    public void jscreatedHandsLaunchExtrasToScript() {
        // The launch intent carries a localPush extra, as a tapped notification would.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class).putExtra("localPush", "DailyReward");
        TestApp.start(launch);
        // jscreated returns "en:de" here, and the launch extra reaches the script only after a
        // looper pass.
        assertEquals("en:de", SDKWrapper.jscreated("1"));
        assertTrue(TestApp.script().isEmpty());
        TestApp.idle();
        assertEquals(List.of("localPush <- DailyReward"), TestApp.script());
    }

    @Test
    public void deviceAndAppInfo() {
        TestApp.start();
        // dump joins model, SDK level, release and manufacturer with bars; JLog.dump gives the
        // same string.
        String dump = Build.MODEL + "|" + Build.VERSION.SDK_INT + "|" + Build.VERSION.RELEASE + "|" + Build.MANUFACTURER;
        assertEquals(dump, SDKWrapper.dump());
        assertEquals(dump, JLog.dump());
        SDKWrapper.getIMEI();
        TestApp.idle();
        // No IMEI is available on the test device, so the reply value is "unknow".
        assertEquals(List.of("android_imei <- unknow"), TestApp.script());
        assertEquals(3, SDKWrapper.getVersionCode());
        // getVersion(false) gives a three-part version string while getVersionName gives two
        // parts.
        assertEquals("1.2.3", SDKWrapper.getVersion(false));
        assertEquals("1.2", SDKWrapper.getVersionName());
        assertEquals(1, SDKWrapper.checkAppInstall("com.note7g.mergedesigner"));
        assertEquals(0, SDKWrapper.checkAppInstall("no.such.app"));
        assertEquals(0, SDKWrapper.checkAppInstall(""));
        // Empty and null package names give 0 rather than throwing.
        assertEquals(0, SDKWrapper.checkAppInstall(null));
    }

    @Test
    public void networkKinds() {
        TestApp.start();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Wi-Fi maps to 2, mobile to 1 and no active network to 0.
        assertEquals(2, SDKWrapper.getNetInfo());
        assertTrue(SDKWrapper.networkInfo().contains("\"isConnected\":true"));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, SDKWrapper.getNetInfo());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, SDKWrapper.getNetInfo());
        // With no active network, networkInfo returns an empty JSON object.
        assertEquals("{}", SDKWrapper.networkInfo());
        String ip = SDKWrapper.getIp();
        // getIp may be null but is never a loopback address.
        assertTrue(ip == null || !ip.startsWith("127."));
    }

    @Test
    public void countryAndRegion() {
        TestApp.start();
        // Locale.setDefault changes the process-wide default, which the country lookups read.
        Locale.setDefault(Locale.GERMANY);
        assertEquals("DE", SDKWrapper.getCountry());
        assertEquals("DE", SDKWrapper.getLocal(""));
        // 276 is the numeric region for DE; the unknown country QQ and a locale with no country
        // both give 0.
        assertEquals(276, SDKWrapper.getRegion());
        Locale.setDefault(new Locale("en", "QQ"));
        assertEquals(0, SDKWrapper.getRegion());
        Locale.setDefault(new Locale("en"));
        assertEquals(0, SDKWrapper.getRegion());
    }

    @Test
    public void gmFlagAndLevel() {
        TestApp.start();
        SDKWrapper.ingame("{\"gm\":true}");
        assertTrue(SDKWrapper.GM());
        // Input that is not JSON leaves the flag as it was, while valid JSON without gm clears it.
        SDKWrapper.ingame("not json");
        assertTrue(SDKWrapper.GM());
        SDKWrapper.ingame("{}");
        assertFalse(SDKWrapper.GM());
        SDKWrapper.setLevel(12);
        assertEquals(12, SDKWrapper.getLevel());
    }

    /** Opens the text input as the script does; returns the screen the app started. */
    private static ShadowActivity.IntentForResult openInput(AppActivity app) {
        // The argument becomes the default text shown in the input screen.
        SDKWrapper.inputtxt("hello");
        TestApp.idle();
        return shadowOf(app).getNextStartedActivityForResult();
    }

    @Test
    public void textInputConfirmedOrCancelled() {
        AppActivity app = TestApp.start().get();
        ShadowActivity.IntentForResult started = openInput(app);
        // The input screen is built from the very intent the app started, so it sees the "default"
        // extra.
        EnterActivity enter = Robolectric.buildActivity(EnterActivity.class, started.intent).setup().get();
        EditText text = enter.findViewById(R.id.enter_text);
        assertEquals("hello", text.getText().toString());
        text.setText("my name");
        enter.findViewById(R.id.enter_ok).performClick();
        assertTrue(enter.isFinishing());
        // The finished screen's result code and data are delivered back as Android would deliver
        // them.
        shadowOf(app).receiveResult(started.intent, shadowOf(enter).getResultCode(), shadowOf(enter).getResultIntent());

        started = openInput(app);
        enter = Robolectric.buildActivity(EnterActivity.class, started.intent).setup().get();
        // A back press gives a cancelled result with no data, which the app reports as
        // intputtxtcancel with empty text.
        enter.onBackPressed();
        shadowOf(app).receiveResult(started.intent, shadowOf(enter).getResultCode(), shadowOf(enter).getResultIntent());
        TestApp.idle();
        // Both replies arrive in order once the looper runs.
        assertEquals(List.of("androidcallfuns.intputtxtres <- my name", "androidcallfuns.intputtxtcancel <- "), TestApp.script());
    }

    @Test
    public void httpGetAndPost() throws Exception {
        TestApp.start();
        List<String> posted = new ArrayList<>();
        // Port 0 lets the system pick a free loopback port.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The request body is recorded so that post's encoding can be checked.
            posted.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = ("got " + exchange.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/x";
        try {
            SDKWrapper.thread_get(url, "a=1");
            // thread_get answers from a background thread, so the test waits for the reply instead
            // of idling.
            List<String> replies = TestApp.awaitScript(1);
            // The response body reaches the script Base64-encoded on one line.
            assertEquals("N7HttpToJava.java_get_response <- " + Base64.encodeToString("got a=1".getBytes(), Base64.NO_WRAP), replies.get(0));
            // post sends its parameters as the body, so the handler sees no query string and
            // answers "got null".
            assertEquals("got null", N7Http.post(url, "a=1&b=2"));
            assertEquals("a=1&b=2", posted.get(posted.size() - 1));
            assertEquals("got null", N7Http.post(url, "a=&b=x=y"));
            // Each value is URL-encoded after splitting at the first "=": x=y becomes x%3Dy, and
            // an empty value stays empty.
            assertEquals("a=&b=x%3Dy", posted.get(posted.size() - 1));
        } finally {
            server.stop(0);
        }
        int closed;
        // Binding and then closing a socket yields a port that nothing listens on, so the next
        // request is refused.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = s.getLocalPort();
        }
        SDKWrapper.thread_get("http://127.0.0.1:" + closed + "/x", "q=2");
        String reply = TestApp.awaitScript(2).get(1);
        String body = new String(Base64.decode(reply.substring(reply.indexOf("<- ") + 3), Base64.NO_WRAP));
        // A failed request still replies; its body starts with "ERROR Unexpected:", then the query
        // and a bar.
        assertTrue(body, body.startsWith("ERROR Unexpected:q=2|"));
    }

    @Test
    public void shotScreenCopiesOnceStorageIsGranted() throws Exception {
        AppActivity app = TestApp.start().get();
        File shot = File.createTempFile("shot", ".png");
        Files.write(shot.toPath(), new byte[]{1, 2, 3});
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        SDKWrapper.shotScreen(shot.getPath());
        // With the permission denied, no copy lands in Downloads.
        TestApp.answerPermissions(app, false);
        assertFalse(downloads.exists() && downloads.list().length > 0);

        SDKWrapper.shotScreen(shot.getPath());
        TestApp.answerPermissions(app, true);
        File[] copies = downloads.listFiles();
        assertEquals(1, copies.length);
        // Copies are named with digits followed by .png.
        assertTrue(copies[0].getName().matches("\\d+\\.png"));
        assertEquals(3, copies[0].length());
        List<Intent> scans = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The copy is announced to the media scanner, with its path as the intent data.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scans.get(0).getAction());
        assertEquals(copies[0].getPath(), scans.get(0).getData().getPath());

        // Granted already: a missing file gives a failed copy and no scan.
        SDKWrapper.shotScreen(new File(shot.getParent(), "missing.png").getPath());
        assertEquals(1, downloads.listFiles().length);
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
    }

    @Test
    public void copyAndPaste() {
        TestApp.start();
        // An empty clipboard gives an empty string.
        assertEquals("", SDKWrapper.past());
        SDKWrapper.copy("  code 42 \n");
        TestApp.idle();
        // copy shows a toast, but only after a looper pass.
        assertEquals("replicated", ShadowToast.getTextOfLatestToast());
        // Pasted text comes back trimmed of its surrounding spaces and newline.
        assertEquals("code 42", SDKWrapper.past());
    }

    @Test
    public void sealDoesNotExitOnFirstCheck() throws Exception {
        TestApp.start();
        // With this argument the app keeps running after seal, so later events still reach
        // analytics.
        SDKWrapper.seal("s");
        // An event string is name!json; the JSON object becomes the logged Bundle.
        JLog.onEvent("buyBox!{}");
        assertTrue(TestApp.logs("Firebase").contains("logEvent buyBox Bundle[{}]"));
    }

    @Test
    public void restartSetsRelaunchAlarmAndFinishes() {
        AppActivity app = TestApp.start().get();
        long before = System.currentTimeMillis();
        // _doRestart sets an alarm that reopens AppActivity and finishes the current activity.
        SDKWrapper._doRestart(1);
        assertTrue(app.isFinishing());
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        // The alarm fires at least 5 ms after the test began.
        assertTrue(alarm.triggerAtTime >= before + 5);
        Intent relaunch = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AppActivity.class.getName(), relaunch.getComponent().getClassName());

        // restartAPP starts RestartService rather than setting an alarm itself.
        SDKWrapper.restartAPP("");
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RestartService.class.getName(), restart.getComponent().getClassName());
        // The service is run by hand here; its alarm is set at least 2 s after the test began.
        Robolectric.buildService(RestartService.class, restart).create().startCommand(0, 1);
        List<org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
        alarm = alarms.get(alarms.size() - 1);
        assertTrue(alarm.triggerAtTime >= before + 2000);
        assertEquals(AppActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
