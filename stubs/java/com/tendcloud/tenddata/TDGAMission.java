/* Stand-in for the TalkingData game SDK (not served here): sends nothing, logs each call (tag "TalkingData"). */
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAMission {
    public static void onBegin(String mission) {
        Log.i(TalkingDataGA.TAG, "TDGAMission.onBegin " + mission);
    }

    public static void onCompleted(String mission) {
        Log.i(TalkingDataGA.TAG, "TDGAMission.onCompleted " + mission);
    }

    public static void onFailed(String mission, String cause) {
        Log.i(TalkingDataGA.TAG, "TDGAMission.onFailed " + mission + " " + cause);
    }
}
