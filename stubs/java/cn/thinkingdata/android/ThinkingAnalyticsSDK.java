/* Stand-in for the ThinkingData SDK (not served here): sends nothing, logs each call (tag "ThinkingData"). */
package cn.thinkingdata.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ThinkingAnalyticsSDK {
    private static final String TAG = "ThinkingData";
    private static boolean trackLog;
    private static String ntpServer;

    public enum AutoTrackEventType {
        APP_INSTALL, APP_START, APP_END, APP_VIEW_SCREEN, APP_CLICK, APP_CRASH
    }

    private final TDConfig config;
    private List<AutoTrackEventType> autoTrack = new ArrayList<>();

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
    }

    public static void enableTrackLog(boolean enable) {
        trackLog = enable;
    }

    /**
     * Each call builds a new instance here, while the real SDK hands back the same instance for
     * the same app ID.
     */
    public static ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        return new ThinkingAnalyticsSDK(config);
    }

    /**
     * Only stores the server here; no time is calibrated.
     */
    public static void calibrateTimeWithNtp(String server) {
        ntpServer = server;
    }

    public void enableAutoTrack(List<AutoTrackEventType> types) {
        autoTrack = new ArrayList<>(types);
    }

    public void setSuperProperties(JSONObject properties) {
        Log.i(TAG, "setSuperProperties " + properties);
    }

    public void login(String accountId) {
        Log.i(TAG, "login " + accountId);
    }

    public void track(String event) {
        Log.i(TAG, "track " + event);
    }

    public void track(String event, JSONObject properties) {
        Log.i(TAG, "track " + event + " " + properties);
    }

    public void user_set(JSONObject properties) {
        Log.i(TAG, "user_set " + properties);
    }

    public void user_add(JSONObject properties) {
        Log.i(TAG, "user_add " + properties);
    }

    public void user_setOnce(JSONObject properties) {
        Log.i(TAG, "user_setOnce " + properties);
    }
}
