/* Stand-in for Google Play Billing (the billing service is not rebuilt here; nothing is paid). */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Answers on the main looper, as the real client answers asynchronously. The account's purchases
 * are OWNED, by type, empty at start; the flow (one log line, tag "Billing") always ends unpaid
 * (USER_CANCELED).
 */
public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    /**
     * This map exists only in this stub, not in Play Billing, and every client shares it:
     * purchases put in these lists are what queryPurchasesAsync copies out and what consumeAsync
     * removes by token.
     */
    public static final Map<String, List<Purchase>> OWNED = Map.of(
            SkuType.INAPP, Collections.synchronizedList(new ArrayList<Purchase>()),
            SkuType.SUBS, Collections.synchronizedList(new ArrayList<Purchase>()));

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected");
    }

    /**
     * Marks the client ready before setup reports, and setup always reports OK; the real service
     * can fail or disconnect later, which this stub never reports.
     */
    public void startConnection(final BillingClientStateListener l) {
        ready = true;
        main.post(() -> l.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void queryPurchasesAsync(String type, final PurchasesResponseListener l) {
        final BillingResult r = ready ? result(BillingResponseCode.OK, "") : disconnected();
        final List<Purchase> list = ready ? new ArrayList<>(OWNED.get(type)) : new ArrayList<Purchase>();
        main.post(() -> l.onQueryPurchasesResponse(r, list));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener l) {
        if (!ready) {
            main.post(() -> l.onSkuDetailsResponse(disconnected(), null));
            return;
        }
        // Answers one SkuDetails per requested ID, whatever the ID, while Play returns only
        // products set up for the app.
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku, params.getSkuType()));
        }
        main.post(() -> l.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return disconnected();
        SkuDetails sku = params.getSkuDetails();
        Log.i("Billing", "launchBillingFlow " + sku.getSku() + " " + sku.getType());
        main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled"), null));
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener l) {
        BillingResult r = disconnected();
        if (ready) {
            r = result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
            for (List<Purchase> list : OWNED.values()) {
                for (Purchase p : new ArrayList<>(list)) {
                    if (p.getPurchaseToken().equals(params.getPurchaseToken())) {
                        list.remove(p);
                        r = result(BillingResponseCode.OK, "");
                    }
                }
            }
        }
        final BillingResult answer = r;
        main.post(() -> l.onConsumeResponse(answer, params.getPurchaseToken()));
    }
}
