/* Stand-in for the game's ad module (ads are not rebuilt here): each call is one log line (tag "N7Ad"). */
package ad;

import android.content.Context;
import android.util.Log;

public class N7Ad {
    private static final String TAG = "N7Ad";

    public static void vinit2(Context context) {
        Log.i(TAG, "vinit2 " + context.getPackageName());
    }

    public static void onResume() {
        Log.i(TAG, "onResume");
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }

    public static void onDestroy() {
        Log.i(TAG, "onDestroy");
    }
}
