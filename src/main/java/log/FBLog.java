/*
 * Reports game events to Facebook app events through a single AppEventsLogger that init creates.
 * Each LogBase callback unpacks a positional String array into an event name and a Bundle. The
 * level from onLevelUp is kept in _ulev so that a later onChargeSuccess can tag the purchase
 * location with it. Several callbacks parse numbers from the array, so malformed input throws
 * NumberFormatException back to the caller. Unlike the other loggers there is no shared instance,
 * and construction needs SDKWrapper.getAppActivity() to already return an activity.
 */
package log;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.unity3d.player.SDKWrapper;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Iterator;

import org.json.JSONObject;

/*********************************************************************
 * LogBase for Facebook
 **********************************************************************/
public class FBLog implements LogBase{
    /**
     * Set by init during construction; every event method dereferences it.
     */
    private AppEventsLogger logger;

    public FBLog(Context context,String param)
    {
        init(context,param);
    }
    /*************************************************************************************************
     * system events
     *************************************************************************************************/
    private int _ulev=1;
    @Override
    public void onPause(){

    }
    @Override
    public void onResume(){
        // Activates app events again on each resume, using the game activity's Application.
        AppEventsLogger.activateApp(SDKWrapper.getAppActivity().getApplication());
    }

    @Override
    public void init(Context context, String param)
    {
        SDKWrapper.n7jlog("facebook log init");
        // Activation goes through the game activity's Application rather than the context passed
        // in, so that activity must exist before FBLog is constructed.
        AppEventsLogger.activateApp(SDKWrapper.getAppActivity().getApplication());

        FacebookSdk.setAutoLogAppEventsEnabled(true);
        FacebookSdk.setAdvertiserIDCollectionEnabled (true);
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);

        // The logger is bound to the given context; until this line runs, logger is null and every
        // event method would throw NullPointerException.
        logger=AppEventsLogger.newLogger(context);

    }
    @Override
    public void adjust_conversion(String network,String campaign,String adgroup,String creative){ }
    /*************************************************************************************************
     * advertise events;
     *************************************************************************************************/
    public void ads_revenue(String ads_type,double value,String location){
    }

    /*************************************************************************************************
     * login events
     *************************************************************************************************/
    @Override
    public void onLogin(String[] params){
        Bundle parameters = new Bundle();
        // params[0] is sent as pid and params[2] as an integer level; params[1] is not read, and a
        // non-numeric params[2] throws NumberFormatException before anything is logged.
        parameters.putString("pid",params[0]);
        parameters.putInt("level",Integer.parseInt(params[2]));
        logger.logEvent("EVENT_USER_LOGIN", parameters);
    }

    /*************************************************************************************************
     * Level UP
     *************************************************************************************************/
    public void onLevelUp(String p){
        // Logs fb_level with the level as the value to sum, then logs level_up_<n> only for levels
        // 1 through 15. For example, "7" logs fb_level with 7 and also level_up_7, while "20" logs
        // only fb_level.
        logger.logEvent("fb_level",Integer.parseInt(p));


        int newLevel=Integer.parseInt(p);
        // _ulev takes every parsed level, including those outside 1 to 15, and starts at 1;
        // onChargeSuccess reads it to build POP_<level>.
        _ulev=newLevel;
        if(newLevel>=1 && newLevel<=15)
        {
            Bundle parameters = new Bundle();
            logger.logEvent("level_up_" + _ulev, parameters);
            SDKWrapper.n7jlog("FBLog:level_up_:"+_ulev);
        }
    }

    /*************************************************************************************************
     * coins & gems events
     *************************************************************************************************/
    @Override
    public void onReward(String[] params){

        Bundle parameters = new Bundle();
        String currency = "gold";
        // params[2] may carry a currency prefix: "gem_daily" gives the keys gem_add, gem_cu and
        // gem_why with the value daily. When there is no underscore after the first character, as
        // in "daily" or "_daily", the currency stays gold and the reason is kept unchanged.
        String reason = params[2];
        int current_index = reason.indexOf("_");
        if(current_index>0)
        {
            currency=reason.substring(0,current_index);
            reason=reason.substring(current_index+1);
        }
        // params[0] and params[1] are stored as strings without parsing, so no format is enforced
        // on them.
        parameters.putString(currency+"_add",params[0]);
        parameters.putString(currency+"_cu",params[1]);
        parameters.putString(currency+"_why",reason);
        logger.logEvent("EVENT_GAME_REWARD", parameters);
    }

    /*************************************************************************************************
     * items events
     *************************************************************************************************/
    @Override
    public void onEvent(String[] params){
        Bundle parameters = new Bundle();

        try {
            // params[1] is parsed as a JSON object and each value is copied as a string. Invalid
            // or missing JSON is swallowed by the catch, leaving only the keys copied before the
            // failure.
            JSONObject obj = new JSONObject(params[1]);

            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value_str = obj.getString(key);

                parameters.putString(key,value_str);
            }
        }
        catch (Exception e){
        }
        // indexOf(...)==0 is a prefix test. Names starting with dlg_dialog_shop all become
        // ui_screen_shop. The five listed prefixes are logged under their full name with an empty
        // bundle, so the parsed JSON is dropped. All other names go out as EVENT_GAME_CUSTOM,
        // carrying the JSON values but not the name.
        if(params[0].indexOf("dlg_dialog_shop")==0)
        {
            logger.logEvent("ui_screen_shop", new Bundle());
        }
        else {
            if(params[0].indexOf("missionComplete")==0
                        || params[0].indexOf("buyBox")==0
                        || params[0].indexOf("signAward")==0
                        || params[0].indexOf("dlg_dialog_rank")==0
                        || params[0].indexOf("dlg_dialog_championship")==0
            )
            {
                Bundle parameters_clear = new Bundle();
                logger.logEvent(params[0], parameters_clear);

                SDKWrapper.n7jlog("FBLog:"+params[0]);
            }
            else {
                logger.logEvent("EVENT_GAME_CUSTOM", parameters);
            }
        }

    }
    @Override
    public void onItemUse(String[] params){
        // The position is appended to the event name and each call counts one use. For example,
        // {"hammer","3","board"} logs EVENT_GAME_USEITEM_board with use_num 1 and item_count "3".
        String item_id = params[0];
        String item_count = params[1];
        String position = params[2];

        Bundle parameters = new Bundle();
        parameters.putString("item_id", item_id);
        parameters.putInt("use_num",1);
        parameters.putString("item_count",item_count);
        logger.logEvent("EVENT_GAME_USEITEM_"+position, parameters);
    }

    @Override
    public void onPurchase( String[] params){
        String item = params[0];
        // params[1] must be an integer string. The item may carry a currency and a colon as a
        // prefix: "gem:box" logs EVENT_GAME_PURCHASED_box with currency_type gem, while "box" or
        // ":box" uses gold and keeps the whole name.
        int amount= Integer.parseInt(params[1]);
        int current_index = item.indexOf(':');
        String currency;
        if(current_index>0)
        {
            currency=item.substring(0,current_index);
            item=item.substring(current_index+1);
        }
        else currency="gold";
        Bundle parameters = new Bundle();
        parameters.putInt("amount",amount);
        parameters.putString("currency_type",currency);
        logger.logEvent("EVENT_GAME_PURCHASED_"+item, parameters);
    }

    /*************************************************************************************************
     * Mission events
     *************************************************************************************************/
    @Override
    public void onMissionBegin( String[] params){
        // params[0] is appended with no separator, so "12" gives the event name
        // EVENT_BATTLE_START12.
        logger.logEvent("EVENT_BATTLE_START"+params[0]);
    }
    @Override
    public void onMissionCompleted( String[] params){
        logger.logEvent("EVENT_BATTLE_COMPLETED"+params[0]);
    }
    @Override
    public void onMissionFailed( String[] params){
        Bundle parameters = new Bundle();
        // params[1] is sent as why, while params[0] is appended to the event name as in the other
        // mission events.
        parameters.putString("why",params[1]);
        logger.logEvent("EVENT_BATTLE_FAILED"+params[0], parameters);
    }






    /*************************************************************************************************
     * iap events
     *************************************************************************************************/
    @Override
    public void onPayOK_java( Object gs_data){}
    @Override
    public void onChargeRequest(JLog.PAY_DATA pay_data) {
    }
    @Override
    public void onChargeSuccess( String[] params){
        // long product ids are shortened to their last 20 characters
        String id=params[0];
        // Ids of up to 30 characters are kept as they are; a 35-character id becomes "GP-"
        // followed by its last 20 characters, 23 characters in all.
        if(id.length()>30)  id="GP-"+id.substring(id.length()-20);

        Bundle parameters = new Bundle();


        // params[2] is parsed twice, as a float for the price parameter and as a BigDecimal for
        // the purchase amount, so it must be a plain decimal string. The possibly shortened id is
        // stored under the currency key, while fb_currency is fixed to USD.
        parameters.putFloat("price",Float.parseFloat(params[2]));
        parameters.putString("currency",id);
        parameters.putString("fb_currency","USD");
        parameters.putString("fb_content_type",params[1]);

        // The location is POP_ followed by the last level seen by onLevelUp, or POP_1 if no level
        // has been reported yet.
        String uloc = "POP_"+_ulev;
        parameters.putString("location",uloc);

        BigDecimal revenue = new BigDecimal(params[2]);
        Currency usd = Currency.getInstance("USD");
        logger.logPurchase(revenue,usd,parameters);
        SDKWrapper.n7jlog("FBLog:onChargeSuccess:"+id);

    }
}
