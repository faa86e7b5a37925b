/*
 * Turns the telemetry that JLog splits out of game messages into Firebase Analytics events, each
 * with a Bundle of parameters. Some state lives between calls. The current scene and user level go
 * into purchase locations, and the mission start time becomes a play duration on a win or a fail.
 * A first-login flag is checked on pause, and the attribution network and campaign are copied into
 * user properties at login. The constructor registers itself as the static instance that
 * JLog.onGAEvent reaches through getInstance. Most handlers index the array directly, so callers
 * must supply every field a handler reads.
 */
package log;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.InstallationTokenResult;
import com.unity3d.player.SDKWrapper;

import org.json.JSONObject;

public class GALog implements LogBase {
    /**
     * Null until the first GALog is built, so getInstance returns null before that and
     * JLog.onGAEvent's call then throws inside its try.
     */
    private static GALog _ins;
    /**
     * Always true here, so the constructor always starts the installation-token request.
     */
    private static boolean isDebug = true;

    private FirebaseAnalytics mFirebaseAnalytics;
    private Activity _c_ = null;

    private boolean _firstlogin_ = false;
    /**
     * Starts as "map"; onEvent sets it to "main" on scene_tile_map events and to "game" on
     * map-prefixed events, and it prefixes purchase locations.
     */
    private String _scene_ = "map";
    /**
     * Last level seen by onLogin or onLevelUp; defaults to 1 until either runs.
     */
    private int _ulev = 1;

    /**
     * Wall-clock milliseconds from onMissionBegin; 0 means no mission is being timed.
     */
    private long m_InMissionTm = 0;
    /**
     * Filled by adjust_conversion and read only in onLogin, so attribution that arrives after
     * login reaches the user properties only at the next login.
     */
    private String uc_network;
    private String uc_campaign;

    public static GALog getInstance() {return _ins;}

    public GALog(Context c, String appid) {
        try {
            // The context must be an Activity; otherwise the cast throws before the analytics
            // handle is set, the exception is only logged, and later handlers meet a null
            // mFirebaseAnalytics.
            _c_ = (Activity)c;
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(c);
            SDKWrapper.n7jlog("GALog:init");

            this.__initFirebaseConfig();
        }catch (Exception e) {
            SDKWrapper.n7jlog("GALog:init:error:"+e.getMessage());
        }
        // Runs outside the try, so the instance is registered even when setup failed.
        _ins = this;
    }

    private void __initFirebaseConfig() {
        if(isDebug) {
            // Forces a token refresh; the result arrives asynchronously and is only logged.
            FirebaseInstallations.getInstance().getToken(true).addOnCompleteListener(new OnCompleteListener<InstallationTokenResult>() {

                @Override
                public void onComplete(Task<InstallationTokenResult> task) {
                    if (task.isSuccessful() && task.getResult() != null) {
                        SDKWrapper.n7jlog("GALog:Installation auth token received");
                    } else {
                        SDKWrapper.n7jlog("GALog:Unable to get Installation auth token");
                    }
                }
            });
        }
    }

    /**
     * Field 0 is the user id and is required; field 1 is the name, field 2 the level and field 4
     * the pay flag, while field 3 is not read. For "u1!bob!7" the name is bob, the level 7 and
     * isPayUser "0".
     */
    public void onLogin(String[] p) {
        mFirebaseAnalytics.setUserId(p[0]);
    	String uname = (p.length > 1)?p[1]:"name";
        String level = (p.length > 2)?p[2]:"1";
        String ispay = (p.length > 4)?p[4]:"0";
        // A non-numeric level throws NumberFormatException after the user id has already been set.
        _ulev = Integer.parseInt(level);

        mFirebaseAnalytics.setUserProperty("uname", uname);
        if(uc_network != null) {
            mFirebaseAnalytics.setUserProperty("source_network", uc_network);
        }
        if(uc_campaign != null) {
            mFirebaseAnalytics.setUserProperty("source_campain", uc_campaign);
        }
        mFirebaseAnalytics.setUserProperty("isPayUser", ispay);
        mFirebaseAnalytics.setUserProperty("current_level_id", level);

        Bundle bundle = new Bundle();
        bundle.putInt("level", _ulev);
        mFirebaseAnalytics.logEvent("login", bundle);

        SDKWrapper.n7jlog("GALog:onLogin:"+p[0]+","+uname+","+ispay);
    }

    /**
     * Also logs a per-level event for levels 1 to 15: "12" gives level_up and level_up_12, while
     * "20" gives only level_up. A non-numeric value throws before anything is logged.
     */
    public void onLevelUp(String _n) {
        _ulev = Integer.parseInt(_n);

        Bundle bundle = new Bundle();
        bundle.putString("level", _n);
        mFirebaseAnalytics.logEvent("level_up", bundle);

        if(_ulev>=1 && _ulev<=15) {
            Bundle b1 = new Bundle();
            mFirebaseAnalytics.logEvent("level_up_" + _ulev, b1);
            SDKWrapper.n7jlog("GALog:level_up_:"+_ulev);
        }
    }

    /**
     * Fields are amount, current balance and reason; the text before the first underscore of the
     * reason names the currency.
     */
    public void onReward(String[] p) {
        Bundle b = new Bundle();
        String reason = p[2];
        String cname = "gold";

        int x = reason.indexOf("_");
        // x must be above 0: "gem_shop" gives currency gem at location shop, while "shop" or
        // "_shop" keeps gold and the whole reason.
        if(x>0) {
            cname = reason.substring(0, x);
            reason = reason.substring(x+1);
        }
        b.putString("currency_name", cname);
        b.putString("currency_amount", p[0]);
        b.putString("current_amount", p[1]);
        b.putString("location", reason);
        mFirebaseAnalytics.logEvent("currency_change", b);

        SDKWrapper.n7jlog("GALog:onReward:"+reason);
    }

    /**
     * Matches on prefixes (indexOf equal to 0), except ecoFinishRoom, which may occur anywhere;
     * the first matching branch wins. JLog drops arrays shorter than two, so p[1] exists.
     */
    public void onEvent(String[] p) {
        boolean res = false;
        String ev = p[0];

        if(ev.indexOf("scene_tile_map")==0) {
            _scene_ = "main";
            // Screen events go through _onEvent without params, so each carries the c=1 marker.
            _onEvent("ui_screen_home");
        }else if(ev.indexOf("dlg_dialog_gateEntrance")==0 && p[1].indexOf("show")>=0) {
            _onEvent("ui_screen_levelSelect");
        }else if(ev.indexOf("map")==0) {
            _scene_ = "game";
            _onEvent("ui_screen_levelPlay");
        }else if(ev.indexOf("dlg_dialog_set")==0 && p[1].indexOf("show")>=0) {
            _onEvent("ui_screen_setting");
        }else if(ev.indexOf("dlg_dialog_shop")==0) {
            _onEvent("ui_screen_shop");
        }else if(ev.indexOf("onAddItem")==0) {
            _onAddItem(p[1]);
        }else if(ev.indexOf("ecoFinishRoom")!=-1) {
            try {
                // Malformed JSON or a missing "c" key is swallowed and no event is logged.
                JSONObject obj = new JSONObject(p[1]);
                Bundle b = new Bundle();
                b.putString("room", obj.getString("c"));
                mFirebaseAnalytics.logEvent("room_complete", b);
                SDKWrapper.n7jlog("GALog:room_complete::"+b.toString());
            }catch (Exception e) {}
        }else if(ev.indexOf("firstRecharge")==0) {
            try {
                JSONObject obj = new JSONObject(p[1]);
                Bundle b = new Bundle();
                if(obj.has("cpoint")) {
                    b.putString("product_name", obj.getString("cpoint"));
                }
                b.putString("location", _scene_+"_"+_ulev);
                mFirebaseAnalytics.logEvent("iap_firstPay_success", b);
                SDKWrapper.n7jlog("GALog:_onEvent:iap_firstPay_success");
            }catch (Exception e) {}
        }else if(ev.indexOf("LoginOk")==0) {
            try {
                SDKWrapper.n7jlog("GALog:LoginOk:"+p[1]);
                JSONObject obj = new JSONObject(p[1]);
                // The flag is true only when NU is present and not "0"; a later LoginOk can clear
                // it again.
                _firstlogin_ = obj.has("NU") && !obj.getString("NU").equals("0");
            }catch (Exception e) {}
        }else if(ev.indexOf("missionComplete")==0) {
            res = true;
        }else if(ev.indexOf("buyBox")==0) {
            res = true;
        }else if(ev.indexOf("signAward")==0) {
            res = true;
        }else if(ev.indexOf("dlg_dialog_rank")==0) {
            res = true;
        }else if(ev.indexOf("dlg_dialog_championship")==0) {
            res = true;
        }

        // These branches log the whole first field as the event name, with an empty bundle.
        if(res) {
            Bundle b = new Bundle();
            mFirebaseAnalytics.logEvent(ev, b);
            SDKWrapper.n7jlog("GALog:"+ev);
        }
    }

    /**
     * Null arguments are skipped; the network and campaign are remembered for the next onLogin,
     * and d only builds the log line.
     */
    public void adjust_conversion(String network,String campaign,String adgroup,String creative) {

        Bundle b = new Bundle();
        String d = "";
        if(network != null) {
            uc_network = network;
            b.putString("network", network);
            d += "network="+network+";";
        }
        if(campaign != null) {
            uc_campaign = campaign;
            b.putString("campaign", campaign);
            d += "campaign="+campaign+";";
        }
        if(adgroup != null) {
            b.putString("adgroup", adgroup);
            d += "adgroup="+adgroup+";";
        }
        if(creative != null) {
            b.putString("creative", creative);
            d += "creative="+creative+";";
        }
        SDKWrapper.n7jlog("GALog:_onEvent:adjust_conversion:"+d);
        mFirebaseAnalytics.logEvent("adjust_conversion", b);
    }

    public void ads_revenue(String platform, double revenue, String placement) {
        try {
            Bundle b = new Bundle();
            b.putString("name", platform);
            // Revenue is sent as text, so 0.0125 is stored as "0.0125" rather than as a number.
            b.putString("Revenue", String.valueOf(revenue));
            b.putString("PlacementName", placement);
            mFirebaseAnalytics.logEvent("ads_revenue", b);
        }catch (Exception e) {
        }
    }

    /**
     * Entry point for JLog.onGAEvent; params is a flat key/value array or null.
     */
    public void onJavaEvent(String ev, String[] params) {_onEvent(ev, params);}

    public void onJavaEventBundle(String ev, Bundle b) {
        mFirebaseAnalytics.logEvent(ev, b);
        SDKWrapper.n7jlog("GALog:onJavaEvent:"+ev);
    }

    // params holds key/value pairs: key, value, key, value...
    private void _onEvent(String ev, String[] params) {
        Bundle b = new Bundle();

        if(params != null) {
            try {
                for(int x=0; x<params.length; x+=2) {
                    // An odd-length array throws on the last key; the earlier pairs are kept and
                    // the event is still sent. An empty array sends an empty bundle.
                    b.putString(params[x], params[x+1]);
                }
            }catch (Exception e) {}
        }else {
            b.putInt("c", 1);
        }
        onJavaEventBundle(ev, b);
    }

    private void _onEvent(String ev) {_onEvent(ev, null);}

    private void _onAddItem(String p) {
        try {
            JSONObject obj = new JSONObject(p);
            Bundle b = new Bundle();

            b.putString("prop_name", obj.getString("name"));
            b.putString("prop_source", obj.getString("why"));
            b.putString("prop_amount", obj.getString("chg"));
            mFirebaseAnalytics.logEvent("prop_obtain", b);

            SDKWrapper.n7jlog("GALog:_onAddItem:"+p);
        }catch (Exception e) {}
    }

    /**
     * Field 0 is the item and field 2 the way; field 1 is not read and the amount is always 1.
     */
    public void onItemUse(String[] p) {
        Bundle b = new Bundle();
        b.putString("prop_name", p[0]);
        b.putInt("prop_amount", 1);
        b.putString("prop_way", p[2]);
        mFirebaseAnalytics.logEvent("prop_consum", b);
        SDKWrapper.n7jlog("GALog:onItemUse:"+p[0]);
    }

    public void onPurchase(String[] p) {
        Bundle b = new Bundle();
        b.putString("prop_name", p[0]);
        b.putInt("prop_amount", 1);
        // Field 1 must be an integer price; "0.99" throws NumberFormatException before the event
        // is logged.
        b.putInt("price", Integer.parseInt(p[1]));
        mFirebaseAnalytics.logEvent("currency_change", b);
        SDKWrapper.n7jlog("GALog:onPurchase:"+p[0]);
    }

    // Seconds since onMissionBegin, rounded; resets the start time.
    private long get_mission_tm() {
        if(m_InMissionTm>0) {
            long _tm = System.currentTimeMillis()-m_InMissionTm;
            m_InMissionTm = 0;
            return (_tm+500)/1000;
        }
        return 0;
    }

    public void onMissionBegin(String[] p) {
        Bundle b = new Bundle();
        b.putString("level_id", p[0]);
        mFirebaseAnalytics.logEvent("level_enter", b);
        SDKWrapper.n7jlog("GALog:onMissionBegin:"+p[0]);
        // Stamped after logging; a second begin without an end restarts the timer.
        m_InMissionTm = System.currentTimeMillis();
    }

    public void onMissionCompleted(String[] p) {
        Bundle b = new Bundle();
        b.putString("level_id", p[0]);
        long _tm = get_mission_tm();
        if(_tm>0) {b.putInt("level_useTime", (int)_tm);}
        mFirebaseAnalytics.logEvent("level_win", b);
        SDKWrapper.n7jlog("GALog:onMissionCompleted:"+p[0]);

        // Runs after level_win is logged, so a non-numeric level id throws only after the win was
        // recorded.
        if(Integer.parseInt(p[0])==5) {
            _onEvent("finish_tutorial");
        }
    }

    public void onMissionFailed(String[] p) {
        Bundle b = new Bundle();
        b.putString("level_id", p[0]);
        // "time_0_goal" gives why time, add_status 0 and goal "goal"; a reason with no underscore
        // makes parts[1] throw before anything is logged.
        String[] parts = p[1].split("_");
        b.putString("why", parts[0]);
        b.putString("add_status", parts[1]);
        b.putString("goal", (parts.length>2)?parts[2]:"");
        long _tm = get_mission_tm();
        if(_tm>0) {b.putInt("level_useTime", (int)_tm);}
        mFirebaseAnalytics.logEvent("level_fail", b);

        SDKWrapper.n7jlog("GALog:onMissionFailed:"+p[0]);
    }

    public void onChargeSuccess(String[] p) {
        String pay_id = p[0];
        // Ids longer than 30 characters become "GP-" plus their last 20 characters, 23 characters
        // in total.
        if(pay_id.length()>30) pay_id = "GP-"+ pay_id.substring(pay_id.length()-20);
        Bundle b = new Bundle();
        b.putString("product_name", p[1]);
        b.putFloat("price", Float.parseFloat(p[2]));
        b.putString("currency", pay_id);
        b.putString("currency_type", "USD");
        // Combines scene and level, for example "game_12".
        b.putString("location", _scene_+"_"+_ulev);
        mFirebaseAnalytics.logEvent("iap_pay_success", b);

        SDKWrapper.n7jlog("GALog:onChargeSuccess:"+pay_id);
    }

    private void onChargeFail(String intent) {
        Bundle b = new Bundle();
        b.putString("product_name", intent);
        b.putString("location", _scene_+"_"+_ulev);
        mFirebaseAnalytics.logEvent("iap_pay_fail", b);
        SDKWrapper.n7jlog("GALog:onChargeFail:"+intent);
    }

    public void onPause() {
        // Set by a LoginOk with a non-zero NU and cleared once logged, so only the first pause logs.
        if(_firstlogin_) {
            _firstlogin_ = false;
            Bundle b = new Bundle();
            b.putString("location", _scene_);
            mFirebaseAnalytics.logEvent("firstOpenFirstExit_location", b);
            SDKWrapper.n7jlog("GALog:_onEvent:firstOpenFirstExit_location:"+_scene_);
        }
    }

    public void init(Context c, String str_params) {}
    public void onResume() {}
    public void onChargeRequest(JLog.PAY_DATA data) {}
    public void onPayOK_java(Object obj) {}
}
