/*
 * Implements the LogBase callbacks behind a lazily created shared instance, but almost every
 * callback has an empty body, including init, so calling them has no effect. The one exception is
 * onChargeSuccess, which writes a debug line through SDKWrapper.n7jlog. Callers get the object
 * with instance(Context) first; instance() only returns what that call stored.
 */
package log;

import android.content.Context;

import com.unity3d.player.SDKWrapper;

/*********************************************************************
 * LogBase for ADTIming;
 **********************************************************************/
public class ADTLog implements LogBase{
    private static ADTLog _ins_;
    /**
     * Returns null until instance(Context) has run once, because it never creates the object
     * itself.
     */
    public static ADTLog instance() { return _ins_;}
    /**
     * Creates the shared object on the first call, always with an empty param; later calls return
     * that same object and ignore the context they pass.
     */
    public static ADTLog instance(Context context) {
        if (_ins_ == null) {
            _ins_ = new ADTLog(context,"");
        }
        return _ins_;
    }

    public ADTLog(Context context,String param)
    {
        // init runs inside the constructor, so any setup added to it happens at construction time.
        init(context,param);
    }

    public void init(Context context, String param)
    {


    }


    /*************************************************************************************************
     * system events
     *************************************************************************************************/
    public void onPause(){

    }
    public void onResume(){

    }

    /*************************************************************************************************
     * advertise events;
     *************************************************************************************************/
    public void ads_revenue(String ads_type,double value,String location){
    }
    /*************************************************************************************************
     * Mission events
     *************************************************************************************************/
    public void onMissionBegin( String[] params){
    }
    public void onMissionCompleted( String[] params){
    }
    public void onMissionFailed( String[] params){
    }

    public void onLevelUp(String param) {
    }

    /*************************************************************************************************
     * iap events
     ************************************************************************************************/
    public void onPurchase( String[] params){ }
    public void onChargeRequest(JLog.PAY_DATA pay_data) { }
    public void onPayOK_java( Object gs_data){}
    public void onChargeSuccess( String[] params){

        // Only params[2] is read, so the array needs at least three entries or
        // ArrayIndexOutOfBoundsException is thrown.
        SDKWrapper.n7jlog("AdTiming onChargeSuccess"+params[2]);


    }

    public void onItemUse( String[] params){ }
    public void onEvent( String[] params){  }

    public void onLogin(String[] params){ }
    public void onReward(String[] params){ }
    public void adjust_conversion(String network,String campaign,String adgroup,String creative){ }
}
