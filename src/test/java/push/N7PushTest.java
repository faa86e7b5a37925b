/*
 * Checks how N7Push schedules local notifications through AlarmManager and how AlarmService and
 * LocalPushReceiver post them. Requests are JSON with an id, texts and one timing field: tomorrow
 * gives an hour of the next day, while second and hour count from now. Alarms are read from
 * Robolectric's ShadowAlarmManager and fired by hand by building AlarmService with each saved
 * intent. The night checks move the JVM's default time zone so that the local hour is a chosen
 * one.
 */
package push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.AppActivity;
import com.unity3d.player.TestApp;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class N7PushTest {
    /**
     * Reads the alarms of the application's AlarmManager, so alarms set from any test step are
     * seen.
     */
    private static List<ScheduledAlarm> scheduled() {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        return shadowOf(alarms).getScheduledAlarms();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Picks the default time zone in which the hour now is the given one. */
    private static void localHourNow(int hour) {
        // floorMod keeps the offset within 0..23. For example, wanting hour 12 when the UTC hour
        // is 20 gives floorMod(-8, 24) = 16, so the zone chosen is GMT+16:00.
        int offset = Math.floorMod(hour - ZonedDateTime.now(ZoneOffset.UTC).getHour(), 24);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:00", offset)));
    }

    private static void assertTomorrowAt(int hour, long at) {
        // Both calendars use the default time zone, so the check follows whatever localHourNow
        // last chose.
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DAY_OF_YEAR, 1);
        Calendar actual = Calendar.getInstance();
        actual.setTimeInMillis(at);
        assertEquals(expected.get(Calendar.DAY_OF_YEAR), actual.get(Calendar.DAY_OF_YEAR));
        assertEquals(hour, actual.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void tomorrowAlarmPostsTheNotificationThatOpensTheGame() {
        TestApp.start();
        // Id 7 is set twice and only the later texts are expected. Together with the count of two
        // alarms, this shows a repeated id replaces the earlier alarm.
        N7Push.set("{\"id\":7,\"title\":\"Replaced\",\"tomorrow\":9}");
        N7Push.set("{\"id\":7,\"title\":\"Come back\",\"subtext\":\"Garden\",\"text\":\"It waits\",\"tomorrow\":9}");
        N7Push.set("{\"id\":8,\"title\":\"Early\",\"tomorrow\":3}");
        List<ScheduledAlarm> alarms = scheduled();
        assertEquals(2, alarms.size());
        // The request for hour 3 is expected tomorrow at 8, and it comes before the 9 o'clock
        // alarm in the list.
        assertTomorrowAt(8, alarms.get(0).triggerAtTime);
        assertTomorrowAt(9, alarms.get(1).triggerAtTime);

        for (ScheduledAlarm alarm : alarms) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            // Starting the service with the alarm's saved intent does what the alarm would do when
            // it fires.
            Robolectric.buildService(AlarmService.class, fired).create().startCommand(0, 1);
        }
        Notification come = shadowOf(notifications()).getNotification(7);
        assertEquals("Come back", come.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("It waits", come.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Garden", come.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        assertEquals(AppActivity.class.getName(), shadowOf(come.contentIntent).getSavedIntent().getComponent().getClassName());
        Notification early = shadowOf(notifications()).getNotification(8);
        // Id 8 has no text field, and its title "Early" is expected as the notification's text.
        assertEquals("Early", early.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void secondsAndHoursCountFromNowAndAreRefusedAtNight() {
        TestApp.start();
        localHourNow(12);
        // now is taken before the set calls, and the 5 s tolerance covers the time they take.
        long now = System.currentTimeMillis();
        N7Push.set("{\"id\":1,\"title\":\"A\",\"second\":90}");
        N7Push.set("{\"id\":2,\"title\":\"B\",\"hour\":2}");
        List<ScheduledAlarm> alarms = scheduled();
        assertEquals(2, alarms.size());
        assertTrue(Math.abs(alarms.get(0).triggerAtTime - (now + 90_000)) < 5_000);
        // Two hours are 7,200,000 ms.
        assertTrue(Math.abs(alarms.get(1).triggerAtTime - (now + 7_200_000)) < 5_000);

        // At local 02:00 a request 90 s ahead is refused. At 22:00 a request one hour ahead, which
        // would land at 23:00, is refused too. So the count stays at two.
        localHourNow(2);
        N7Push.set("{\"id\":3,\"title\":\"C\",\"second\":90}");
        localHourNow(22);
        N7Push.set("{\"id\":4,\"title\":\"D\",\"hour\":1}");
        assertEquals(2, scheduled().size());
    }

    @Test
    public void cancelRemovesTheAlarm() {
        TestApp.start();
        N7Push.set("{\"id\":5,\"title\":\"E\",\"tomorrow\":10}");
        N7Push.set("{\"id\":6,\"title\":\"F\",\"tomorrow\":11}");
        N7Push.cancel("5");
        List<ScheduledAlarm> alarms = scheduled();
        assertEquals(1, alarms.size());
        // The alarm left is id 6, read from the KEY_NOTIFY_ID extra of its saved intent.
        assertEquals(6, shadowOf(alarms.get(0).operation).getSavedIntent().getIntExtra("KEY_NOTIFY_ID", 0));
    }

    @Test
    public void dailyRewardBroadcastPostsOnItsChannel() {
        // No app is started here; the receiver is called directly with the application context.
        Context context = RuntimeEnvironment.getApplication();
        new LocalPushReceiver().onReceive(context, new Intent("daily.reward").putExtra("data", "x"));
        // The daily reward is posted under notification id 0.
        Notification daily = shadowOf(notifications()).getNotification(0);
        assertEquals("Daily Rewards", daily.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Apptest.default.channel", daily.getChannelId());
        assertNotNull(notifications().getNotificationChannel("Apptest.default.channel"));
        Intent open = shadowOf(daily.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("DailyReward", open.getStringExtra("localPush"));
    }
}
