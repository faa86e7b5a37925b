/* Stand-in for the Adjust SDK (not served here): sends nothing, logs each call (tag "Adjust"). */
package com.adjust.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/** onCreate reports one attribution, as for an organic install, on the main looper. */
public class Adjust {
    private static final String TAG = "Adjust";
    private static AdjustConfig config;

    public static void onCreate(final AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.i(TAG, "onCreate " + adjustConfig.appToken + " " + adjustConfig.environment);
        if (adjustConfig.attributionListener != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                AdjustAttribution attribution = new AdjustAttribution();
                attribution.network = "Organic";
                adjustConfig.attributionListener.onAttributionChanged(attribution);
            });
        }
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i(TAG, "trackEvent " + event.token + " " + event.revenue + " " + event.currency + " " + event.orderId);
    }

    public static void onResume() {
        Log.i(TAG, "onResume");
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }
}
