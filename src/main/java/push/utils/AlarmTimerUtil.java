/*
 * Schedules and cancels wall-clock wake-up alarms that start a service with the fixed action,
 * copying the given extras into the intent. The request code rid identifies each alarm, so passing
 * the same rid to cancelAlarmTimer removes it.
 */
package push.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.unity3d.player.SDKWrapper;

import java.io.Serializable;
import java.util.Map;

public class AlarmTimerUtil {

	private static String ALARM_ACTION="POP_DESIGNER_ACTION";
	
	public static void setAlarmTimer(Context context,int rid,long triggerAtTime, Map<String,Serializable> map){
		Intent intent = new Intent();
		intent.setAction(ALARM_ACTION);
        if(map!=null){
            for (String s : map.keySet()) {
                intent.putExtra(s,map.get(s));
            }
        }

		SDKWrapper.n7jlog("N7Push:setAlarmTimer:"+rid);

		// The same rid and action match an existing PendingIntent, which FLAG_UPDATE_CURRENT
		// refreshes with the new extras, so rescheduling replaces an alarm rather than adding one.
		PendingIntent sender = PendingIntent.getService(context, rid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Each API level gets the most exact call it offers. From 23 the alarm fires even in Doze;
        // 21 and 22 use an alarm-clock entry whose show intent is the same sender; 19 and 20 ask
        // for exact delivery.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtTime, sender);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(triggerAtTime, sender), sender);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtTime, sender);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtTime, sender);
        }
	}
	
	public static void cancelAlarmTimer(Context context,int rid){
        SDKWrapper.n7jlog("N7Push:cancelAlarmTimer:"+rid);
		Intent intent = new Intent();
		intent.setAction(ALARM_ACTION);
		// Extras are not part of PendingIntent matching, so a bare intent with the same action and
		// rid finds the alarm set above.
		PendingIntent sender = PendingIntent.getService(context, rid, intent, 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
	}
}
