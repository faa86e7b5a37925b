/*
 * Receives a broadcast and, whatever its action, posts one fixed "Daily Rewards" notification that
 * opens AppActivity with the extra localPush=DailyReward. The incoming action and its "data" extra
 * are only logged.
 */
package push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.note7g.mergedesigner.R;
import com.unity3d.player.AppActivity;
import com.unity3d.player.SDKWrapper;

public class LocalPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent pushIntent) {

        Notification.Builder builder;
        Intent intent = new Intent(context, AppActivity.class);
        SDKWrapper.n7jlog("push action:" + pushIntent.getAction() + ",extra:" + pushIntent.getStringExtra("data"));
        intent.putExtra("localPush", "DailyReward");

        // Request code 0 with FLAG_UPDATE_CURRENT means every receipt reuses and refreshes the
        // same PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder = new Notification.Builder(context)
                .setTicker("Receive Rewards")
                .setContentTitle("Daily Rewards")
                .setContentText("Daily Rewards, Click to receive.")
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setContentIntent(pendingIntent);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        NotificationManager m = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT>=26){
            // From API 26 a notification needs a channel; creating it again on later receipts
            // keeps the existing channel. Older versions use the builder priority instead.
            m.createNotificationChannel(new NotificationChannel("Apptest.default.channel", "Daily Rewards", NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId("Apptest.default.channel");
        }else {
            builder.setPriority(Notification.PRIORITY_HIGH);
        }
        // The id is fixed at 0, so a new reward notice replaces an earlier one that is still
        // showing.
        m.notify(0, builder.build());
    }
}
