/*
 * Forwards game analytics calls from the LogBase interface to the ThinkingAnalytics SDK. The
 * constructor runs init, which configures the SDK and stores its handle in the static field that
 * every handler uses. init also turns on automatic tracking of install, start, end, screen, click
 * and crash events, and registers super properties that go with each later event. The handlers
 * unpack positional string arrays into JSON property objects and either track a named event or
 * update user properties. init must have run before any handler is called, since the handlers use
 * instance without a null check.
 */
package log;

import android.content.Context;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.unity3d.player.SDKWrapper;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ShuShuLog implements LogBase
{
    /**
     * The tag argument is passed on to init, which does not read it.
     */
    public ShuShuLog(Context cx,String tag)
    {
        init( cx,tag);
    }

    /**
     * Project id and receiver endpoint read by TDConfig in init; because they are public static, a
     * new value only takes effect if it is assigned before init runs.
     */
    public static String TA_APP_ID = "YOUR_TA_APP_ID";
    public  static String TA_SERVER_URL = "https://receiver.ta.thinkingdata.cn";

    /**
     * Null until a ShuShuLog has been constructed; it is shared by every ShuShuLog object.
     */
    public static ThinkingAnalyticsSDK instance = null;

    @Override
    public void init(Context cx,String tag)
    {
        ThinkingAnalyticsSDK.enableTrackLog(true);
        TDConfig configInstance = TDConfig.getInstance(cx, TA_APP_ID, TA_SERVER_URL);
        // Event times default to a zero GMT offset instead of the device's zone.
        configInstance.setDefaultTimeZone(TimeZone.getTimeZone("GMT+:00:00"));
        instance = ThinkingAnalyticsSDK.sharedInstance(configInstance);
        List<ThinkingAnalyticsSDK.AutoTrackEventType> types=new ArrayList<>();
        types.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
        types.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
        types.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
        types.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_VIEW_SCREEN);
        types.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CLICK);
        types.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);
        // This is a static call, so the clock calibration against the NTP server applies to the
        // whole SDK and keeps timestamps independent of the device clock.
        ThinkingAnalyticsSDK.calibrateTimeWithNtp("time.apple.com");
        instance.enableAutoTrack(types);
        try {
            // Super properties set here are attached to every event tracked after this point,
            // including the automatic ones enabled above.
            String curVersion = SDKWrapper.getVersionName();
            JSONObject properties = new JSONObject();
            properties.put("Placement", "merge");
            properties.put("version", curVersion);
            ShuShuLog.instance.setSuperProperties(properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SDKWrapper.n7jlog("ShuShuLog:init");
    }
    @Override
    public void  onLogin(String[] data)
    {
        // data is positional: [0] account id, [2] level, [5] new-user flag. All other entries are
        // only echoed to the log. An array shorter than six throws at the flag parse, after login
        // has already been sent.
        String id = data[0];

        for(int i =0;i<data.length;i++)
        {
            SDKWrapper.n7jlog("ShuShuLog.onLogin"+data[i]);
        }

        // Login comes before user_set so that the user properties below are stored under this
        // account id.
        this.instance.login(id);

        // Only the value 1 marks a new user; for example 0 or 2 count as returning. A non-numeric
        // value throws NumberFormatException.
        boolean isNewUser =Integer.parseInt(data[5])==1;

        try {

            JSONObject properties = new JSONObject();
            properties.put("pid", id);
            properties.put("level",Integer.parseInt(data[2]));
            properties.put("PlacementName", "merge");
            properties.put("isNewUser",isNewUser);
            ShuShuLog.instance.user_set(properties);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(isNewUser)
        {
            instance.track("onNewLogin");
        }
        else {
            instance.track("onLogin");
        }
        SDKWrapper.n7jlog("ShuShuLog:onLogin:"+data[0]);
    }

    @Override
    public void  onLevelUp(String level)
    {
        // The event is tracked before the level is parsed, so a non-numeric level still records
        // onLevelUp but throws before the user property is updated.
        instance.track("onLevelUp");
        try {
            JSONObject properties = new JSONObject();
            properties.put("level", Integer.parseInt(level));
            ShuShuLog.instance.user_set(properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SDKWrapper.n7jlog("ShuShuLog:onLevelUp:"+level);
    }

    @Override
    public void  onReward(String[] data)
    {
        // data[2] packs currency and reason as currency_reason, split at the first underscore. For
        // example "gem_daily_login" gives keys gem_add, gem_cu and gem_why with reason
        // "daily_login". With no underscore, or one at index 0, the currency stays gold and the
        // whole string is the reason.
        String way = data[2];
        String currency = "gold";
        int tp = way.indexOf("_");
        String reason = way;
        if(tp>0)
        {
            currency = way.substring(0,tp);
            reason = way.substring(tp+1);
        }

        try {
            JSONObject properties = new JSONObject();
            // The amounts in data[0] and data[1] are sent as strings and are not parsed.
            properties.put(currency+"_add", data[0]);
            properties.put(currency+"_cu", data[1]);
            properties.put(currency+"_why", reason);
            instance.track("onReward", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SDKWrapper.n7jlog("ShuShuLog:onReward:"+data[0]);
    }

    @Override
    public void  onEvent(String[] data)
    {
        try {
            // data[1] must be JSON object text; invalid text is caught and no event is tracked.
            JSONObject p = new JSONObject(data[1]);
            Iterator<String> iter = p.keys();
            // Each value is rewritten as its string form, so numbers and booleans reach the
            // tracker as strings. Replacing the value of an existing key leaves the key set
            // unchanged while it is being iterated.
            while(iter.hasNext())
            {
                String key = iter.next();
                String v = p.getString(key);
                p.put(key,v);
            }

            // data[0] becomes a suffix of the event name, giving one event per custom name.
            instance.track("onEvent_"+data[0], p);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void  onItemUse(String[] data)
    {
        String itemId = data[0];
        String itemCount = data[1];
        String position = data[2];

        try {
            JSONObject properties = new JSONObject();
            properties.put("item_id", itemId);
            // Each call counts as a single use, whatever data[1] holds.
            properties.put("use_num", 1);
            properties.put("item_count", itemCount);

            instance.track("onItemUse", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SDKWrapper.n7jlog("ShuShuLog:onItemUse:"+data[0]);
    }

    @Override
    public void  onPurchase(String[] data)
    {
        String item = data[0];
        // A non-numeric price throws here, before anything is tracked.
        int amount = Integer.parseInt(data[1]);
        String currency = "gold";
        // item may be currency:name. For example "gem:sword" sends currency_type gem; without a
        // colon, or with one at index 0, the currency is gold.
        int colon = item.indexOf(':');
        String itemName = item;
        if(colon>0)
        {
            currency = item.substring(0,colon);
            itemName = item.substring(colon+1);
        }

        try {
            JSONObject properties = new JSONObject();
            properties.put("amount", amount);
            properties.put("currency_type", currency);
            instance.track("onPurchase", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SDKWrapper.n7jlog("ShuShuLog:onPurchase:"+data[0]);
    }

    @Override
    public void  onMissionBegin(String[] data)
    {
        try {
            JSONObject properties = new JSONObject();
            // All three mission events send the level under the key then_level2 so that they can
            // be matched with each other.
            properties.put("then_level2", data[0]);
            instance.track("onMissionBegin", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SDKWrapper.n7jlog("ShuShuLog:onMissionBegin:"+data[0]);
    }

    @Override
    public void  onMissionCompleted(String[] data)
    {
        try {
            JSONObject properties = new JSONObject();
            properties.put("then_level2", data[0]);
            instance.track("onMissionCompleted", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SDKWrapper.n7jlog("ShuShuLog:onMissionCompleted:"+data[0]);
    }

    @Override
    public void  onMissionFailed(String[] data)
    {
        try {
            JSONObject properties = new JSONObject();
            properties.put("then_level2", data[0]);
            properties.put("why", data[1]);
            instance.track("onMissionFailed", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SDKWrapper.n7jlog("ShuShuLog:onMissionFailed:"+data[0]);
    }

    @Override
    public void  onChargeSuccess(String[] data)
    {
        String tno = data[0];

        // Long store order ids are shortened to their last 20 characters
        if(tno.length()>30)
        {
            // For example, a 40-character id becomes "GP-" followed by its last 20 characters, 23
            // characters in all.
            tno = "GP-"+tno.substring(tno.length()-20);
        }

        SDKWrapper.n7jlog("ShuShuLog:onChargeSuccess:"+tno);

        // The ".00" pattern gives 3.5 -> "3.50" and 0.99 -> ".99", with no leading zero; parsed back
        // with the same format, HasPaid is a number in any locale.
        DecimalFormat df = new DecimalFormat(".00");

        try {
            JSONObject properties = new JSONObject();
            properties.put("product_name", data[1]);
            // data[2] is always labelled USD.
            properties.put("revenue", Double.parseDouble(data[2]));
            properties.put("orderid", tno);
            properties.put("currency_type", "USD");
            instance.track("onChargeSuccess", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This is a separate try, so a JSON failure in the event above does not stop the user
        // totals from being updated.
        try {
            JSONObject p1 = new JSONObject();
            // DecimalFormat.parse returns a Long when the text is whole, so "4.00" is stored as 4
            // and "3.50" as 3.5. user_add adds the value to the running HasPaid total on each
            // charge.
            p1.put("HasPaid", df.parse(df.format(Float.parseFloat(data[2]))));
            instance.user_add(p1);

            JSONObject p2 = new JSONObject();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            // user_setOnce keeps only the first value written, so this records the time of the
            // first charge. The time is formatted in the device's default time zone.
            p2.put("FirstPayTime", formatter.format(new Date()));
            instance.user_setOnce(p2);
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void ads_revenue(String Platform, double Revenue, String PlacementName)
    {
        try {
            JSONObject p = new JSONObject();
            p.put("name", Platform);
            p.put("Revenue", Revenue);
            p.put("PlacementName", PlacementName);
            instance.track("ads_revenue",p);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SDKWrapper.n7jlog("ShuShuLog:ads_revenue:"+Platform);
    }

 /**
  * These hooks have no ThinkingAnalytics counterpart here and do nothing.
  */
 @Override public void adjust_conversion(String network,String campaign,String adgroup,String creative){}

    @Override public void  onPause() {}
    @Override public void  onChargeRequest(JLog.PAY_DATA data) {}
    @Override public void  onResume() {}
    @Override public void  onPayOK_java(final Object s) {}

    /**
     * Returns null until instance(Context) has run; constructing an object directly with new does
     * not set sInstance.
     */
    public static ShuShuLog instance()
    {
        return sInstance;
    }
    private static ShuShuLog sInstance = null;

    /**
     * Creates the object lazily on the first call; later calls ignore cx and return that first
     * object.
     */
    public static ShuShuLog instance(Context cx)
    {
        if(sInstance == null)
            sInstance = new ShuShuLog(cx,"");

        return sInstance;
    }
}
