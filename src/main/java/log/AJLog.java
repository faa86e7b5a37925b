/*
 * Reports game events to Adjust. Building the object, normally through instance(Context), reads
 * the app token from resources and starts Adjust in the production environment. It also registers
 * activity lifecycle callbacks that pass pause and resume to Adjust, which is why this class's own
 * onPause and onResume are empty. Ad revenue for four known ad types and every successful charge
 * are sent as USD revenue events, while attribution changes go the other way, out through
 * JLog.adjust_conversion. onEvent and onMissionCompleted look up tokens in switches that hold only
 * a default branch, so they send nothing, and the remaining callbacks have empty bodies.
 */
package log;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.note7g.mergedesigner.R;
import com.unity3d.player.SDKWrapper;

/*********************************************************************
 * LogBase for Adjust.
 **********************************************************************/
public class AJLog implements LogBase{
    private static AJLog _ins_;
    /**
     * Returns null until instance(Context) has created the object.
     */
    public static AJLog instance() { return _ins_;}
    /**
     * Never set to true in this class, so init always picks the production environment over the
     * sandbox one.
     */
    private static boolean istest = false;

    /**
     * Lazily creates the shared instance with an empty param; later calls keep the first object
     * and ignore their context.
     */
    public static AJLog instance(Context context) {
        if (_ins_ == null) {
            _ins_ = new AJLog(context,"");
        }
        return _ins_;
    }

    public AJLog(Context context,String param)
    {
        init(context,param);
    }
    /**
     * The context must be an Application, because after Adjust.onCreate it is cast to one to
     * register the lifecycle callbacks; passing an Activity throws ClassCastException. param is
     * not used. The token comes from the adjust_app_token string resource and is logged before the
     * config is built.
     */
    public void init(Context context, String param)
    {
        Resources res = context.getResources();
        String appToken = res.getString(R.string.adjust_app_token);
        SDKWrapper.n7jlog("Adjust log init："+appToken);

        String environment = istest ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(context, appToken, environment);


        config.setLogLevel(LogLevel.VERBOSE);
        // app secret placeholder values
        config.setAppSecret(1,0L, 0L, 0L, 0L);
        // Forwards attribution to JLog.adjust_conversion.
        config.setOnAttributionChangedListener( new OnAttributionChangedListener(){

            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                SDKWrapper.n7jlog("Adjust onAttributionChanged");
                // The four attribution fields are passed in the order network, campaign, adgroup,
                // creative, which matches the parameter order of adjust_conversion.
                JLog.adjust_conversion(attribution.network,attribution.campaign,attribution.adgroup,attribution.creative);
            }});

        // Adjust is started before the lifecycle callbacks are registered, so each resume or pause
        // those callbacks forward reaches an SDK that is already configured.
        Adjust.onCreate(config);
        ((Application)context).registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());

    }

    /*************************************************************************************************
     * system events
     *************************************************************************************************/
    public void onPause(){
    }
    public void onResume(){
    }

    /*************************************************************************************************
     * login events
     * ！不需要登录
     *************************************************************************************************/
    public void onLogin(String[] params){
    }
    public void onReward(String[] params){ }
    public void adjust_conversion(String network,String campaign,String adgroup,String creative){ }
    /*************************************************************************************************
     * advertise events;
     *************************************************************************************************/
    public void ads_revenue(String ads_type,double value,String location)
    {
        SDKWrapper.n7jlog("AJLog:ads_revenue:"+ads_type);

        // The lookup key is built from ads_type as given, so it must match exactly. "shop_pig"
        // becomes "AD_shop_pig_finish" and gets its token, while "Shop_pig" or a null type (which
        // gives "AD_null_finish") falls to default. location is not used.
        String _AD_ = "AD_"+ads_type+"_finish";
        String token = "";
        switch (_AD_)
        {
            case "AD_shop_heart_finish":
                token ="jsl5ls";
                break;
            case "AD_shop_pig_finish":
                token ="h239u3";
                break;
            case "AD_unlock_tile_finish":
                token = "newdfv";
                break;
            case "AD_speedup_cd_finish":
                token ="gns3ht";
                break;
            default:
                token = "";
                break;
        }

        // An empty token marks an unmapped ad type, and then nothing is sent; otherwise value is
        // reported as revenue in USD.
        if(!token.equals("")) {
            AdjustEvent adjustEvent = new AdjustEvent(token);
            adjustEvent.setRevenue(value,"USD");
            Adjust.trackEvent(adjustEvent);
        }
    }
    /*************************************************************************************************
     * push events
     *************************************************************************************************/
    public void onEvent(String[] params){
        // AdToToken returns null for every key, so nothing is tracked here unless a case is added
        // to its switch; a null params[0] throws NullPointerException inside that switch.
        String token = AdToToken(params[0]);
        if(token!=null) {
            SDKWrapper.n7jlog("AJLog:" + params[0] + "=>" + token);
            Adjust.trackEvent(new AdjustEvent(token));
        }
    }

    /*************************************************************************************************
     * Mission events
     *************************************************************************************************/
    public void onMissionCompleted( String[] params){
        String token = skuToToken(params[0]);
        // This log line is written on every call, even though the token lookup never finds a
        // match.
        SDKWrapper.n7jlog("AJLog:onMissionCompleted:"+params[0]);
        if(token!=null) {
            SDKWrapper.n7jlog("AJLog:onMissionCompleted:" + params[0] + "=>" + token);
            Adjust.trackEvent(new AdjustEvent(token));
        }
    }

    public void onLevelUp(String param) {
        // no need
    }

    public void onMissionBegin( String[] params){
    }
    public void onMissionFailed( String[] params){
    }

    /*************************************************************************************************
     * iap events
     *************************************************************************************************/
    public void onPurchase( String[] params){ }
    public void onChargeRequest(JLog.PAY_DATA pay_data) { }
    public void onPayOK_java( Object gs_data){}
    /**
     * Every purchase uses the same event token. params[0] is the order id and params[2] the price,
     * so the array needs at least three entries and params[2] must parse as a number or
     * NumberFormatException is thrown.
     */
    public void onChargeSuccess( String[] params){
        AdjustEvent adjustEvent = new AdjustEvent("thdvx3");
        // Example: params {"GPA.1", "gem_pack", "0.99"} tracks event thdvx3 with 0.99 USD revenue
        // and order id GPA.1; params[1] is not used by any call here.
        SDKWrapper.n7log("adjust_pay_0: " + params[0] + "  " + "pay_1: thdvx3 " + " pay_2: "+ params[2]);
        adjustEvent.setRevenue(Double.parseDouble(params[2]), "USD");
        adjustEvent.setOrderId(params[0]);
        Adjust.trackEvent(adjustEvent);
    }
    public void onItemUse( String[] params){ }
    /**
     * Maps a sku to an Adjust event token; no mapping is defined, so always null.
     */
    private String skuToToken(String sku)
    {
        String token = null;
        // Switching on a null String throws NullPointerException before the default branch is
        // reached.
        switch (sku)
        {
            default:
                token = null;
                break;
        }

        return token;
    }
    /**
     * Maps an event key to an Adjust event token; no mapping is defined, so always null.
     */
    private String AdToToken(String key)
    {
        String token = null;
        switch (key)
        {
            default:
                token = null;
                break;
        }

        return token;
    }
    /**
     * A static two-argument overload with an empty body; it is separate from the instance
     * ads_revenue above and reports nothing.
     */
    public static void ads_revenue(String ads_type,double value)
    {
    }

    /**
     * Only resume and pause are forwarded, which keeps Adjust's session tracking in step with the
     * foreground activity; the other lifecycle callbacks are left empty.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
