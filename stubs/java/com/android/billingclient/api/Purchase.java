/* Stand-in for Google Play Billing (the billing service is not rebuilt here; nothing is paid). */
package com.android.billingclient.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase read from its JSON: productIds (or productId), orderId, purchaseToken,
 * purchaseState (0 purchased, else pending), purchaseTime, developerPayload.
 */
public class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String json;
    private final String signature;
    private final JSONObject data;

    public Purchase(String json, String signature) throws JSONException {
        this.json = json;
        this.signature = signature;
        this.data = new JSONObject(json);
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        JSONArray ids = data.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) skus.add(ids.optString(i));
        } else if (data.has("productId")) {
            skus.add(data.optString("productId"));
        }
        return skus;
    }

    public String getOrderId() {
        return data.optString("orderId");
    }

    public String getPurchaseToken() {
        return data.optString("purchaseToken");
    }

    /**
     * Here any nonzero JSON purchaseState, such as 1, gives PENDING, and a missing one gives
     * PURCHASED; the Play Billing library gives PENDING only for a JSON state of 4.
     */
    public int getPurchaseState() {
        return data.optInt("purchaseState") == 0 ? PurchaseState.PURCHASED : PurchaseState.PENDING;
    }

    public long getPurchaseTime() {
        return data.optLong("purchaseTime");
    }

    public String getDeveloperPayload() {
        return data.optString("developerPayload");
    }

    public String getOriginalJson() {
        return json;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + json;
    }
}
