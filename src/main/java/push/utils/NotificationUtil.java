/*
 * Schedules notifications through alarms and later shows them. notifyByAlarm serializes a
 * NotifyObject into intent extras and sets an alarm at its firstTime. When that alarm starts
 * AlarmService, the object comes back through notifyByAlarmByReceiver to notifyMsg, which builds
 * the notification for the running Android version. The NotifyObject type is the key throughout:
 * it is the alarm request code, the id extra and the notification id.
 */
package push.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.unity3d.player.SDKWrapper;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class NotificationUtil {

    public static void notifyByAlarm(Context context, NotifyObject notify) {
        // A firstTime of zero or less schedules nothing, and nothing is shown immediately either.
        if(notify.firstTime>0){
            //没有立即出现,只通过定时器的形式显示
            try {
            	SDKWrapper.n7jlog("N7Push:set notify:"+notify.type);

                Map<String,Serializable> map = new HashMap<String, Serializable>();
                // AlarmService reads these two keys back: it only logs the id, and it rebuilds the
                // object from the payload.
                map.put(KEY_NOTIFY_ID,notify.type);
                map.put(KEY_NOTIFY,NotifyObject.to(notify));
                AlarmTimerUtil.setAlarmTimer(context,notify.type,notify.firstTime,map);
            } catch (IOException e) {
                // If serializing throws, no alarm is set and the caller is not told.
                e.printStackTrace();
            }
        }
    }
    public static final String KEY_NOTIFY_ID = "KEY_NOTIFY_ID";
    public static final String KEY_NOTIFY = "KEY_NOTIFY";
    public static void notifyByAlarmByReceiver(Context context, NotifyObject notify) {
        if(context==null || notify==null) return;
        SDKWrapper.n7jlog("N7Push:notifyByAlarmByReceiver:"+notify.type);
        notifyMsg(context, notify,notify.type);
    }

    private static void notifyMsg(Context context, NotifyObject notify, int rid) {

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, notify.activityClass);
        if(notify.param!=null && notify.param.trim().length()>0){
            intent.putExtra("param", notify.param);
        }
        // Every notification shares request code 1, and FLAG_UPDATE_CURRENT rewrites its extras.
        // Tapping any notification still on screen therefore delivers the param of the most
        // recently built one.
        PendingIntent contentIntent = PendingIntent.getActivity(context,1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        {
        	SDKWrapper.n7jlog("N7Push:notifyMsg:SDK_INT:"+Build.VERSION.SDK_INT);
        	
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //Android-O-
                String CHANNEL_ONE_ID = "n7_pop_channel_01";
                String CHANNEL_ONE_NAME = "notice";
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                        CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationChannel.enableLights(true);
                notificationChannel.setDescription("just show notice");
                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                // Creating a channel whose id already exists keeps the existing channel, so this
                // can run for every notification. Later edits to the light or vibration settings
                // above do not reach a channel already created on a device.
                manager.createNotificationChannel(notificationChannel);
                Notification.Builder builder = new Notification.Builder(
                        context, CHANNEL_ONE_ID);
                builder.setAutoCancel(true)
                        .setContentIntent(contentIntent)
                        .setContentTitle(notify.title)
                        .setContentText(notify.content)
                        .setOngoing(false)
                        .setSmallIcon(notify.icon)
                        .setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setCategory(Notification.CATEGORY_MESSAGE)
                        .setWhen(System.currentTimeMillis());
                if(notify.subText!=null && notify.subText.trim().length()>0){
                    builder.setSubText(notify.subText);
                }
                // rid is the NotifyObject type, so a second notification of the same type replaces
                // the first.
                manager.notify(rid, builder.build());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            	
                // Below O there is no channel, so the builder sets priority HIGH itself; this
                // branch covers API 23 to 25.
                Notification.Builder builder = new Notification.Builder(
                        context);
                builder.setContentTitle(notify.title).
                        setContentText(notify.content).
                        setSmallIcon(notify.icon).
                        setContentIntent(contentIntent)
                        .setAutoCancel(true)
                        .setOngoing(false)
                        .setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setCategory(Notification.CATEGORY_MESSAGE)
                        .setWhen(System.currentTimeMillis());
                if(notify.subText!=null && notify.subText.trim().length()>0){
                    builder.setSubText(notify.subText);
                }
                manager.notify(rid, builder.build());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                    Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                // API 16 to 22 get a plain notification without visibility, category or priority;
                // versions below 16 get none at all.
                Notification.Builder builder = new Notification.Builder(
                        context);
                builder.setAutoCancel(true)
                        .setContentIntent(contentIntent)
                        .setContentTitle(notify.title)
                        .setContentText(notify.content)
                        .setOngoing(false)
                        .setSmallIcon(notify.icon)
                        .setWhen(System.currentTimeMillis());
                if(notify.subText!=null && notify.subText.trim().length()>0){
                    builder.setSubText(notify.subText);
                }
                manager.notify(rid, builder.build());
            }
        }
    }

    // Renders a drawable resource into an ARGB bitmap
    private static Bitmap getBitmap(Context context, int rid) {
        Bitmap bitmap = null;
        // On API 22 and up the drawable is drawn at its intrinsic size, which must be positive for
        // createBitmap; older versions decode the resource directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            Drawable d = context.getDrawable(rid);
            bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            d.draw(canvas);
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), rid);
        }
        return bitmap;
    }


    public static void clearNotifyMsg(Context context,int rid) {
    	// Only the pending alarm for rid is cancelled; a notification already on screen stays.
    	AlarmTimerUtil.cancelAlarmTimer(context,rid);
    }
}
