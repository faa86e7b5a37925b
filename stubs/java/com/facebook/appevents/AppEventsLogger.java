/* Stand-in for the Facebook SDK (its sign-in and share services are not rebuilt here). */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

/** Sends nothing: each event is one log line (tag "FacebookEvents"). */
public class AppEventsLogger {
    private static final String TAG = "FacebookEvents";

    public static void activateApp(Application application) {
        Log.i(TAG, "activateApp " + application.getPackageName());
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String name) {
        Log.i(TAG, "logEvent " + name);
    }

    public void logEvent(String name, double valueToSum) {
        Log.i(TAG, "logEvent " + name + " " + valueToSum);
    }

    public void logEvent(String name, Bundle parameters) {
        Log.i(TAG, "logEvent " + name + " " + parameters);
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters) {
        Log.i(TAG, "logPurchase " + amount + " " + currency + " " + parameters);
    }
}
