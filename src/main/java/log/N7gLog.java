/*
 * Reports logins, purchases and ad events to a remote stats service through N7Http GET calls.
 * Every request carries proj and region, plus uid once a login response has supplied one. Login
 * stores uid from the asynchronous reply, and the purchase and ad calls are refused until it is
 * set. Attribution from adjust_conversion fills the pf field of the next login.
 */
package log;

import android.content.Context;

import com.unity3d.player.SDKWrapper;

import java.util.HashMap;
import java.util.Map;

import net.N7Http;

import org.json.JSONObject;

public class N7gLog implements LogBase {

    private static N7gLog _ins_;
    private static String _URL_ = System.getProperty("n7g.url", "https://stats.example/");
    /**
     * Static and shared by every instance; uid stays 0 until a login reply gives one.
     */
    private static int proj = 1;
    private static int region = 0;
    private static int uid = 0;

    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static N7gLog instance() {
        if(_ins_ == null) {
            _ins_ = new N7gLog();
        }
        return _ins_;
    }

    /**
     * fun is the path appended to the base address, and map holds the parameters handed to N7Http.
     */
    private static class log_params {
        private Map<String, String> map = new HashMap<>();
        private String fun = null;

        public log_params(String fun_name){
            this.fun = fun_name;
            map.put("proj",""+proj);
            map.put("region",""+region);
            // uid is read when the params are built, so a request built before the login reply
            // goes without it.
            if(uid >0) map.put("uid",""+uid);
        }

        /**
         * Returns this so calls chain; putting a key again replaces its value.
         */
        private log_params put(String k, String v) {
            map.put(k,v);
            return this;
        }

        /**
         * With no callback, the request is sent with a null handler and the reply is not handled
         * here.
         */
        private void send(log_result cb) {
            if(cb != null) {
                N7Http.JThread_get(_URL_ + this.fun, this.map, new N7Http.GetCallBack() {
                    @Override
                    public void callback(String data) {
                        cb.set(data);
                    }
                });
            }else N7Http.JThread_get(_URL_ + this.fun, this.map, null);
        }

        private void send(){send(null);}
    }

    private String u_network = null;
    private String u_campaign = null;
    private String u_adgroup = null;
    private String u_creative = null;

    public N7gLog() {
        // Every construction overwrites the shared region.
        region = SDKWrapper.getRegion();
    }

    private abstract static class log_result {
        JSONObject oj = null;
        public log_result(){}
        /**
         * With code 0, oj becomes the inner data object; with any other code it keeps the whole
         * reply, so the getters read top-level keys. Parse failure leaves a code -4 object, and
         * callback always runs.
         */
        public void set(String s) {
            SDKWrapper.n7jlog("N7gLog::log_result:"+s);
            try {
                oj = new JSONObject(s);
                if(oj.getInt("code")==0) {
                    oj = oj.getJSONObject("data");
                }
            }catch (Exception e) {
                SDKWrapper.n7jlog("N7gLog::log_result:error:"+e.getMessage());
                try {
                    oj = new JSONObject();
                    oj.put("code", "-4");
                    oj.put("msg", "json error");
                }catch (Exception e2) {}
            }
            callback();
        }

        public abstract void callback();

        /**
         * A null object, a missing key or a non-numeric value gives 0.
         */
        public int getInt(String k) {
            int ret = 0;
            try {
                if(oj!=null) {
                    if(oj.has(k)) {
                        ret = oj.getInt(k);
                    }
                }
            }catch(Exception e){}
            return ret;
        }

        /**
         * Missing or unreadable keys give an empty string.
         */
        public String getString(String k) {
            String ret = "";
            try {
                if(oj!=null) {
                    if(oj.has(k)) {
                        ret = oj.getString(k);
                    }
                }
            }catch(Exception e){}
            return ret;
        }
    }

    public void init(Context c, String str_params) {}

    public void onLogin(String[] p) {
        String url = "account/login";
        N7gLog.log_params par = new N7gLog.log_params(url).put("uname",p[0]);
        // pf is "UNK" until attribution arrives. A reply without uid makes getInt return 0 and
        // resets uid, which blocks the later calls.
        par.put("pf", (u_network==null)?"UNK":u_network).send(new N7gLog.log_result() {
            public void callback() {
                uid = getInt("uid");
                SDKWrapper.n7jlog("N7gLog::onLogin:"+uid);
            }
        });
    }

    public void onChargeSuccess(String[] p) {
        // Guards on the uid from a login reply.
        if(uid < 1) {
            SDKWrapper.n7jlog("N7gLog::onChargeSuccess not login");
            return;
        }

        String url = "user/purc";
        N7gLog.log_params par = new N7gLog.log_params(url)
                .put("sku",p[1])
                .put("price",p[2])
                .put("orderid",p[0]);
        par.send();
    }

    public void JOnEvent(String ev, String[] params) {
        if(uid < 1) {
            SDKWrapper.n7jlog("N7gLog::JOnEvent not login");
            return;
        }

        String url = "user/ad";
        // Reads indices 5, 3 and 1, so params needs at least six entries.
        N7gLog.log_params par = new N7gLog.log_params(url)
                .put("admic", params[5])
                .put("network", params[3])
                .put("adid",params[1]);
        par.send();
    }

    public void adjust_conversion(String network,String campaign,String adgroup,String creative) {
        // Stores all four values, nulls included; only u_network is read in this class.
        u_network = network;
        u_campaign = campaign;
        u_adgroup = adgroup;
        u_creative = creative;
    }

    public void onResume() {}
    public void onPause() {}
    public void onLevelUp(String _n) {}
    public void onReward(String[] p) {}
    public void onEvent(String[] p) {}
    public void onItemUse(String[] p) {}
    public void onPurchase(String[] p) {}
    public void onMissionBegin(String[] p) {}
    public void onMissionCompleted(String[] p) {}
    public void onMissionFailed(String[] p) {}
    public void onChargeRequest(JLog.PAY_DATA data) {}
    public void onPayOK_java(Object osj) {}
    public void ads_revenue(String ad_mmc, double revenue, String adid) {}
}
