/* Stand-in for the Facebook SDK (its sign-in and share services are not rebuilt here). */
package com.facebook.applinks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** No deferred link exists here: the handler gets null. */
public class AppLinkData {
    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler handler) {
        new Handler(Looper.getMainLooper()).post(() -> handler.onDeferredAppLinkDataFetched(null));
    }
}
