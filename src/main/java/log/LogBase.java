/*
 * Each analytics backend implements these methods. init receives a backend-specific string, pause
 * and resume follow the activity, and one method covers each game event, mostly with the already
 * split string fields. Further hooks cover charges, ad attribution and ad revenue.
 */
package log;

import android.content.Context;

/*********************************************************************
 * One analytics backend; JLog hands every split message to each one.
 **********************************************************************/
public interface LogBase {
    /**
     * param is passed through as given; its format is up to each backend.
     */
    void init(Context context, String param);

    void onPause();
    void onResume();

    void onLogin(String[] params);
    void onLevelUp(String level);
    void onReward(String[] params);
    void onEvent(String[] params);
    void onItemUse(String[] params);
    void onPurchase(String[] params);

    void onMissionBegin(String[] params);
    void onMissionCompleted(String[] params);
    void onMissionFailed(String[] params);

    /**
     * Unlike the other events, this one takes JLog's PAY_DATA object rather than split strings.
     */
    void onChargeRequest(JLog.PAY_DATA pay_data);
    void onChargeSuccess(String[] params);
    void onPayOK_java(Object gs_data);

    void adjust_conversion(String network, String campaign, String adgroup, String creative);
    void ads_revenue(String ads_type, double value, String location);
}
