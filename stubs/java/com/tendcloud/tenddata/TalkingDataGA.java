/* Stand-in for the TalkingData game SDK (not served here): sends nothing, logs each call (tag "TalkingData"). */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class TalkingDataGA {
    static final String TAG = "TalkingData";

    public static void init(Context context, String appId, String channel) {
        Log.i(TAG, "init " + appId + " " + channel);
    }

    public static void onEvent(String id, Map<String, Object> data) {
        Log.i(TAG, "onEvent " + id + " " + data);
    }
}
