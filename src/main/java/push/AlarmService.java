/*
 * Handles the alarm that AlarmTimerUtil schedules: it reads the notification id and the serialized
 * NotifyObject from the intent extras, rebuilds the object, and hands it to NotificationUtil to
 * display. It keeps no state between starts.
 */
package push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.unity3d.player.SDKWrapper;

import java.io.IOException;

import push.utils.NotificationUtil;
import push.utils.NotifyObject;

public class AlarmService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This start's work is done before it returns, so the service stops after it.
        stopSelf(startId);

        if(intent!=null){
            String str = "onStartCommand:";
            int _rid = intent.getIntExtra(NotificationUtil.KEY_NOTIFY_ID,0);
            str = str + _rid;
            SDKWrapper.n7jlog(str);
            {
                String note = intent.getStringExtra(NotificationUtil.KEY_NOTIFY);
                // A missing or blank payload means nothing can be shown, so the start ends here;
                // the id is only logged.
                if(note==null || note.trim().length()==0 ) return super.onStartCommand(intent,flags,startId);
                try {
                    NotifyObject notify = NotifyObject.from(note);
                    NotificationUtil.notifyByAlarmByReceiver(AlarmService.this, notify);
                } catch (IOException e){
                    // Deserialization failures are only printed, so a bad payload produces no
                    // notification and no other signal.
                    e.printStackTrace();
                } catch (ClassNotFoundException e){
                    e.printStackTrace();
                }

            }
        }

        return super.onStartCommand(intent,flags,startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
