/* Stand-in for Google Play Billing (the billing service is not rebuilt here; nothing is paid). */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
