package com.unity3d.player;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by SDKWrapper.restartA just before it kills the game's process. It runs in a process
 * of its own, so it outlives that kill: it sets an alarm that opens the launch screen of
 * "PackageName" after "Delayed" ms, then stops.
 */
public class RestartService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent launch = getPackageManager().getLaunchIntentForPackage(intent.getStringExtra("PackageName"));
        PendingIntent relaunch = PendingIntent.getActivity(this, 0, launch, 0);
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + intent.getLongExtra("Delayed", 0), relaunch);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
