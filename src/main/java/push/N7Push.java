/*
 * Turns a JSON string into a scheduled local notification and cancels one by id. vinit must run
 * first, because setPush and cancel use the context it stores in the lazily created singleton. The
 * JSON becomes a trigger time and a NotifyObject, which NotificationUtil turns into an alarm.
 */
package push;

import android.content.Context;

import com.note7g.mergedesigner.R;
import com.unity3d.player.AppActivity;
import com.unity3d.player.SDKWrapper;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

import push.utils.NotificationUtil;
import push.utils.NotifyObject;

public class N7Push {

    private static N7Push ins;

    public static N7Push instance() {
        if (ins == null) ins = new N7Push();
        return ins;
    }

    private String _email_ = null;
    private Context _context_ = null;

    public static void vinit(Context context) {
        instance()._vinit(context);
    }

    private void _vinit(Context context) {
        _context_ = context;
    }

    public static void setEMail(String email) {
        SDKWrapper.n7jlog("N7Push account email:" + email);
        instance()._email_ = email;
    }

    private void _logined(String email) {
    }

    public static void logined(String email) {
        instance()._logined(email);
    }

    public static void logout() {
        instance()._email_ = null;
    }


    /**
     * Any parse or scheduling error is caught and logged, so a bad string schedules nothing and
     * the caller is not told.
     */
    public static void set(String str) {
        // id,second(hour,),title,subtext(subTitle),text(content)
        try {
            instance().setPush(new JSONObject(str));
        } catch (Exception ex) {
            ex.printStackTrace();
            SDKWrapper.n7jlog("set push " + ex.getMessage());
        }
    }

    private void setPush(JSONObject json) throws Exception {
        long at = 0;
        if (json.has("tomorrow")) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(System.currentTimeMillis()));
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            int _h_ = json.getInt("tomorrow");
            // Hours below 7 are raised to 8, and the minutes and seconds stay those of now:
            // {tomorrow:5} at 14:32 today gives 08:32 tomorrow. This path skips the quiet-hour
            // check below.
            if (_h_ < 7) _h_ = 8;
            calendar.set(Calendar.HOUR_OF_DAY, _h_);
            at = calendar.getTimeInMillis();

            SDKWrapper.n7jlog("N7Push time:" + _h_ + ":" + calendar.get(Calendar.MINUTE));

        } else {
            int h = json.has("second") ? json.getInt("second") : 0;
            // hour wins over second when both are present; {hour:2} gives 7200 s, so time is now
            // plus 7,200,000 ms.
            h = (json.has("hour") ? json.getInt("hour") * 3600 : h);
            long time = System.currentTimeMillis() + h * 1000L;
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(time));
            int _h_ = calendar.get(Calendar.HOUR_OF_DAY);
            at = time;
            SDKWrapper.n7jlog("N7Push time:" + _h_ + ":" + calendar.get(Calendar.MINUTE));
            // Delayed notices that would land between 23:00 and 06:59 local time are dropped, not
            // moved.
            if (_h_ >= 23 || _h_ < 7) {
                SDKWrapper.n7jlog("N7Push Too late cancel!!");
                return;
            }
        }

        // The id becomes the notification type, which serves as both the alarm request code and
        // the notification id, so a later set with the same id replaces the earlier alarm.
        int id = json.getInt("id");

        NotifyObject notify = new NotifyObject();
        notify.type = id;
        notify.title = json.getString("title");
        if (json.has("subtext")) notify.subText = json.getString("subtext");
        notify.content = json.has("text") ? json.getString("text") : notify.title;
        notify.activityClass = AppActivity.class;
        notify.firstTime = at;
        notify.icon = R.mipmap.ic_launcher;

        SDKWrapper.n7jlog("N7Push NotifyObject:" + id + "," + notify.title);
        NotificationUtil.notifyByAlarm(_context_, notify);
    }


    public static void cancel(String str) {

        // The string must be a decimal integer; otherwise parseInt throws, and nothing here
        // catches it.
        int _id = Integer.parseInt(str);
        NotificationUtil.clearNotifyMsg(instance()._context_, _id);
    }


}
