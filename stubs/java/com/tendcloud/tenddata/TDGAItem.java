/* Stand-in for the TalkingData game SDK (not served here): sends nothing, logs each call (tag "TalkingData"). */
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAItem {
    public static void onUse(String item, int number) {
        Log.i(TalkingDataGA.TAG, "TDGAItem.onUse " + item + " " + number);
    }

    public static void onPurchase(String item, int number, double price) {
        Log.i(TalkingDataGA.TAG, "TDGAItem.onPurchase " + item + " " + number + " " + price);
    }
}
