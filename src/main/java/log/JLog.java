/*
 * Static hub that fans each game telemetry call out to every backend registered in logs. Each
 * message arrives as one string with fields joined by "!", and is split before being handed to
 * each backend in registration order. vinit must run first; before it the list is empty and the
 * fan-out methods do nothing. A shared purchase record is filled on onChargeRequest and cleared
 * after onChargeSuccess.
 */
package log;

import android.content.Context;
import android.os.Build;

import com.unity3d.player.SDKWrapper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JLog {
    /**
     * Holds order id, cpoint, gold, price and pf, taken in that field order from a charge request.
     */
    public static class PAY_DATA {
        String orderid = "";
        String cpoint;
        int cu_gold;
        float price;
        String pf;

        void set(String[] p){
            orderid = p[0];
            cpoint = p[1];
            // A non-numeric gold or price field throws mid-way, leaving the earlier fields already
            // overwritten.
            cu_gold = Integer.parseInt(p[2]);
            price = Float.parseFloat(p[3]);
            pf = p[4];
        }

        /**
         * Counts as present only when the order id is longer than one character; clean empties
         * just the id.
         */
        boolean is(){return orderid.length()>1;}

        void clean() {orderid = "";}

        /**
         * Field-by-field copy, so a backend can keep the data after the shared record is
         * overwritten or cleaned.
         */
        PAY_DATA jclone() {
            PAY_DATA copy = new PAY_DATA();
            copy.orderid = this.orderid;
            copy.cpoint = this.cpoint;
            copy.cu_gold = this.cu_gold;
            copy.price = this.price;
            copy.pf = this.pf;
            return copy;
        }
    }

    private static final String _SP_ = "!";
    /**
     * A backend that throws stops the loop, so later backends miss that call.
     */
    private static LinkedList<LogBase> logs = new LinkedList<LogBase>();
    private static PAY_DATA _pardata_ = new PAY_DATA();

    public static void vinit(Context c) {
        try {
            Locale locale = Locale.getDefault();
            String language = locale.getLanguage();
            SDKWrapper.n7jlog("getLanguage:"+language);
            String country = locale.getCountry();
            SDKWrapper.n7jlog("getCountry:"+country);
            // Registration order sets dispatch order; if a constructor throws, the rest are
            // skipped and the earlier ones stay registered. N7gLog comes before ShuShuLog, so a
            // short login message still reaches it.
            logs.add(new TDLog(c, "pop designer"));
            logs.add(AJLog.instance(c.getApplicationContext()));
            logs.add(new GALog(c, ""));
            logs.add(new FBLog(c, ""));
            logs.add(new ADTLog(c, ""));
            logs.add(N7gLog.instance());
            logs.add(ShuShuLog.instance(c));
        }catch (Exception e) {}
    }

    public static void onLogin(String str){
        // Only onLogin checks for null; the other split-based methods throw NullPointerException
        // on a null string.
        if(str==null) {SDKWrapper.n7jlog("error:"+"TDLog:onLogin Missing parameters str = null");return;}
        // String.split drops trailing empty fields, so "a!b!!" becomes [a, b] and backends see
        // fewer fields.
        String[] p = str.split(JLog._SP_);
        for (LogBase log : logs) {log.onLogin(p);}
    }

    public static void onLevelUp(String s) {
        SDKWrapper.n7jlog("TDLog:onLevelUp"+s);
        for (LogBase log : logs) {log.onLevelUp(s);}
    }

    public static void onReward(String str){
        SDKWrapper.n7jlog("TDLog:onReward"+str);
        String[] p = str.split(JLog._SP_);
        for (LogBase log : logs) {log.onReward(p);}
    }

    public static void onEvent(String s) throws JSONException {
        SDKWrapper.n7jlog("TDLog:onEvent:"+s);
        SDKWrapper.chk_seal_exit();
        String[] p = s.split(JLog._SP_);
        if(p!=null) {
            // split never returns null, so only the length matters: "buyBox" is dropped while
            // "buyBox!x" is delivered.
            if(p.length<2) return;
        }
        for (LogBase log : logs) {log.onEvent(p);}
    }

    /**
     * Values are stored as strings; null gives an empty map, and malformed JSON gives whatever
     * keys were copied before the error.
     */
    public static Map<String,Object> strToMap(String s){
        Map<String,Object> m = new HashMap<>();
        if(s == null) return m;
        try {
            JSONObject oj = new JSONObject(s);
            Iterator<String> iterator = oj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                m.put(key, oj.getString(key));
            }
        }catch (Exception e) { SDKWrapper.n7jlog("strToMap:error:"+s); }
        return m;
    }

    public static void onGAEvent(String ev) {onGAEvent(ev, null);}

    public static void onGAEvent(String ev, String[] params) {
        try {
            // Swallows every exception, including a null instance before GALog exists.
            GALog.getInstance().onJavaEvent(ev, params);
        }catch (Exception e) {}
    }

    public static void onN7gEvent(String ev,String[] params) { N7gLog.instance().JOnEvent(ev, params);}

    public static void onItemUse(String str){
        SDKWrapper.n7jlog("TDLog:onItemUse"+str);
        String[] p = str.split(JLog._SP_);
        for (LogBase log : logs) {log.onItemUse(p);}
    }

    public static void onPurchase(String s){
        SDKWrapper.n7jlog("TDLog:onPurchase"+s);
        String[] p = s.split(JLog._SP_);
        for (LogBase log : logs) {log.onPurchase(p);}
    }

    public static void onMissionBegin(String str){
        SDKWrapper.n7jlog("TDLog:onMissionBegin"+str);
        String[] p = str.split(JLog._SP_);
        for (LogBase log : logs) {log.onMissionBegin(p);}
    }

    public static void onMissionCompleted(String str){
        SDKWrapper.n7jlog("TDLog:onMissionCompleted"+str);
        String[] p = str.split(JLog._SP_);
        for (LogBase log : logs) {log.onMissionCompleted(p);}
    }

    public static void onMissionFailed(String str){
        SDKWrapper.n7jlog("TDLog:onMissionFailed"+str);
        String[] p = str.split(JLog._SP_);
        for (LogBase log : logs) {log.onMissionFailed(p);}
    }

    public static void onChargeRequest(String str_params){
        SDKWrapper.n7jlog("TDLog:onChargeRequest"+str_params);
        String[] p = str_params.split(JLog._SP_, -1);
        // Overwrites the single shared record, and every backend receives the same object, so a
        // backend must copy it to keep it.
        _pardata_.set(p);

        for (LogBase log : logs) {log.onChargeRequest(JLog._pardata_);}
    }

    public static void onChargeSuccess(String s){
        SDKWrapper.n7jlog("TDLog:onChargeSuccess"+s);
        String[] p = s.split(JLog._SP_);
        for (LogBase log : logs) {log.onChargeSuccess(p);}
        // Cleared only after all backends have seen the success; other paths leave the record set.
        _pardata_.clean();
    }

    public static void adjust_conversion(String network,String campaign,String adgroup,String creative) {
        for (LogBase log : logs) {log.adjust_conversion(network, campaign, adgroup, creative);}
    }

    public static void onDestroy() {
    }

    public static String dump() {
        // Joins model, SDK level, release and manufacturer with "|".
        String ret = Build.MODEL+"|";
        ret += Build.VERSION.SDK_INT+"|";
        ret += Build.VERSION.RELEASE+"|";
        ret += Build.MANUFACTURER+"";
        return ret;
    }

    public static void onResume() {
        for (LogBase log : logs) {log.onResume();}
    }

    public static void onPause() {
        for (LogBase log : logs) {log.onPause();}
    }

    public static void onPayOK(Object obj) {
        for (LogBase log : logs) {log.onPayOK_java(obj);}

    }

    public static void ads_revenue(String platform, double revenue, String placement) {
        for (LogBase log : logs) {log.ads_revenue(platform, revenue, placement);}
    }
}
