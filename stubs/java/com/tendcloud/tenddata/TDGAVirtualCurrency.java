/* Stand-in for the TalkingData game SDK (not served here): sends nothing, logs each call (tag "TalkingData"). */
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAVirtualCurrency {
    public static void onReward(double amount, String reason) {
        Log.i(TalkingDataGA.TAG, "TDGAVirtualCurrency.onReward " + amount + " " + reason);
    }

    public static void onChargeRequest(String orderId, String iapId, double amount, String currencyType,
                                       double virtualCurrency, String paymentType) {
        Log.i(TalkingDataGA.TAG, "TDGAVirtualCurrency.onChargeRequest " + orderId + " " + iapId + " " + amount
                + " " + currencyType + " " + virtualCurrency + " " + paymentType);
    }

    public static void onChargeSuccess(String orderId) {
        Log.i(TalkingDataGA.TAG, "TDGAVirtualCurrency.onChargeSuccess " + orderId);
    }
}
