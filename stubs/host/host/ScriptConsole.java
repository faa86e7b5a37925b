/*
 * Plays the game script's and the host's part (the script engine and a phone are not here):
 * starts the stats server stand-in, launches AppActivity under Robolectric and runs a file of
 * calls and host answers, one a line. Run: mvn -q test -Dtest=ScriptConsole -Dscript=FILE
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.widget.EditText;

import com.note7g.mergedesigner.R;
import com.unity3d.player.AppActivity;
import com.unity3d.player.EnterActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import push.AlarmService;
import push.LocalPushReceiver;

@RunWith(RobolectricTestRunner.class)
public class ScriptConsole {
    private static final Map<String, String> CLASSES = Map.of(
            "SDKWrapper", "com.unity3d.player.SDKWrapper",
            "JGooglePlay", "com.unity3d.player.JGooglePlay",
            "JLog", "log.JLog",
            "N7Push", "push.N7Push",
            "N7Http", "net.N7Http");

    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    private ActivityController<AppActivity> app;
    private final List<ShadowActivity.IntentForResult> screens = new ArrayList<>();
    private final Set<Notification> shown = Collections.newSetFromMap(new IdentityHashMap<>());

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        StatsServer stats = null;
        if (System.getProperty("n7g.url") == null) {
            stats = new StatsServer();
            System.setProperty("n7g.url", stats.url());
        }
        Application context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(context, AppActivity.class);
        String extras = System.getProperty("launch", "");
        for (String pair : extras.isEmpty() ? new String[0] : extras.split(",")) {
            String[] kv = pair.split("=", 2);
            launch.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
        }
        app = Robolectric.buildActivity(AppActivity.class, launch).setup();
        settle();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                step(line);
            } catch (Throwable e) {
                System.out.println("!! " + e);
            }
            settle();
        }
        if (stats != null) stats.stop();
    }

    private void step(String line) throws Exception {
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1].trim() : null;
        Activity activity = app.get();
        switch (words[0]) {
            case "answer": {
                String[] parts = rest.split(" ");
                Intent data = new Intent();
                for (int i = 1; i < parts.length; i++) {
                    String[] kv = parts[i].split("=", 2);
                    data.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
                }
                ShadowActivity.IntentForResult screen = lastScreen("other");
                shadowOf(activity).receiveResult(screen.intent, Integer.parseInt(parts[0]), data);
                break;
            }
            case "type":
            case "back": {
                ShadowActivity.IntentForResult screen = lastScreen("input");
                ActivityController<EnterActivity> enter = Robolectric.buildActivity(EnterActivity.class, screen.intent).setup();
                System.out.println("EnterActivity shows: " + ((EditText) enter.get().findViewById(R.id.enter_text)).getText());
                if (words[0].equals("type")) {
                    ((EditText) enter.get().findViewById(R.id.enter_text)).setText(rest == null ? "" : rest);
                    enter.get().findViewById(R.id.enter_ok).performClick();
                } else {
                    enter.get().onBackPressed();
                }
                ShadowActivity result = shadowOf(enter.get());
                shadowOf(activity).receiveResult(screen.intent, result.getResultCode(), result.getResultIntent());
                break;
            }
            case "grant":
            case "deny": {
                ShadowActivity.IntentForResult request = lastScreen("permission");
                String[] names = request.intent.getStringArrayExtra(PERMISSION_NAMES);
                boolean grant = words[0].equals("grant");
                if (grant) shadowOf(activity.getApplication()).grantPermissions(names);
                int[] results = new int[names.length];
                Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                Intent answer = new Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, results);
                shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
                break;
            }
            // Fires every scheduled alarm at once, whatever its trigger time, and cancels it.
            // Android fires an alarm only when its time comes. Only alarms whose PendingIntent
            // targets a service are run, and always as AlarmService.
            case "alarms": {
                AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
                    Intent intent = shadowOf(alarm.operation).getSavedIntent();
                    System.out.println("alarm fires: " + intent);
                    alarms.cancel(alarm.operation);
                    if (shadowOf(alarm.operation).isServiceIntent()) {
                        Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1);
                    }
                }
                break;
            }
            // Hands the intent straight to a new LocalPushReceiver. Android would deliver a
            // broadcast through the system to the receivers whose filters match it.
            case "broadcast": {
                String[] parts = rest.split(" ", 2);
                Intent intent = new Intent(parts[0]);
                if (parts.length > 1) intent.putExtra("data", parts[1]);
                new LocalPushReceiver().onReceive(activity.getApplication(), intent);
                break;
            }
            case "pause":
                app.pause();
                break;
            case "resume":
                app.resume();
                break;
            case "destroy":
                app.pause().stop().destroy();
                break;
            case "wait":
                Thread.sleep(Long.parseLong(rest));
                break;
            default:
                call(words[0], rest);
        }
    }

    /** The last screen of that kind started for a result: input, permission or other (Facebook's). */
    private ShadowActivity.IntentForResult lastScreen(String kind) {
        for (int i = screens.size() - 1; i >= 0; i--) {
            Intent intent = screens.get(i).intent;
            String its = intent.getComponent() != null && intent.getComponent().getClassName().equals(EnterActivity.class.getName())
                    ? "input" : intent.hasExtra(PERMISSION_NAMES) ? "permission" : "other";
            if (its.equals(kind)) return screens.remove(i);
        }
        throw new IllegalStateException("no such screen was started");
    }

    private void call(String target, String arg) throws Exception {
        int dot = target.lastIndexOf('.');
        String className = CLASSES.get(target.substring(0, Math.max(dot, 0)));
        if (className == null) throw new IllegalArgumentException("unknown call: " + target);
        String name = target.substring(dot + 1);
        JSONArray many = arg != null && arg.startsWith("[") ? new JSONArray(arg) : null;
        Method method = null;
        for (Method m : Class.forName(className).getMethods()) {
            if (!m.getName().equals(name) || !Modifier.isStatic(m.getModifiers())) continue;
            int n = m.getParameterCount();
            if (many != null && n > 1 && n == many.length()) {
                method = m;
                break;
            }
            if (n == (arg == null ? 0 : 1) || (n == 1 && method == null)) method = m;
        }
        if (method == null) throw new NoSuchMethodException(target);
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object raw = types.length > 1 ? many.opt(i) : arg;
            values[i] = convert(types[i], raw);
        }
        try {
            Object result = method.invoke(null, values);
            System.out.println("=> " + (method.getReturnType() == void.class ? "(void)" : result));
        } catch (InvocationTargetException e) {
            System.out.println("!! " + e.getCause());
        }
    }

    private static Object convert(Class<?> type, Object raw) throws Exception {
        String text = raw == null ? "" : raw.toString();
        if (type == int.class) return Integer.parseInt(text);
        if (type == long.class) return Long.parseLong(text);
        if (type == double.class) return Double.parseDouble(text);
        if (type == boolean.class) return Boolean.parseBoolean(text);
        if (type == String[].class) {
            JSONArray array = raw instanceof JSONArray ? (JSONArray) raw : new JSONArray(text.isEmpty() ? "[]" : text);
            String[] out = new String[array.length()];
            for (int i = 0; i < out.length; i++) out[i] = array.getString(i);
            return out;
        }
        if (type == Object.class) return raw;
        return text;
    }

    /** Runs the main looper until idle, notes new screens, prints new notifications. */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult screen;
        while ((screen = shadowOf(app.get()).getNextStartedActivityForResult()) != null) {
            System.out.println("screen started for a result: " + screen.intent);
            screens.add(screen);
        }
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            Notification n = posted.getNotification();
            if (shown.add(n)) {
                System.out.println("notification " + posted.getId() + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }
}
