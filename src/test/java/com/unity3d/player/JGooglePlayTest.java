/*
 * Robolectric tests of the billing calls and of Security.verifyPurchase. The billing calls run
 * against the test BillingClient, whose OWNED map holds the purchases a query returns; the
 * signature check uses a freshly made RSA key pair. Results are read from TestApp's records:
 * per-module logs such as "Billing" and "Firebase", plus the script replies. Store links are
 * tested by registering a market-app resolver for each package before the jump.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JGooglePlayTest {
    /**
     * Prefix for billing replies; the body after " <- " is code,data.
     */
    private static final String APPRET = "NGFramework.sdks.NGSdk_gp,Appret,";

    @Test
    public void payAndSubsRunTheFlowAndEndUnpaid() {
        TestApp.start();
        // Each call needs a looper pass before its work shows in the logs.
        JGooglePlay.pay("gem_pack");
        TestApp.idle();
        JGooglePlay.subs("vip");
        TestApp.idle();
        // pay uses the in-app type and subs the subscription type; the flows are launched but no
        // purchase comes back, so the script gets no reply.
        assertEquals(List.of("launchBillingFlow gem_pack inapp", "launchBillingFlow vip subs"), TestApp.logs("Billing"));
        assertTrue(TestApp.logs("Firebase").contains("logEvent iap_sku_click Bundle[{product_id=gem_pack}]"));
        assertTrue(TestApp.script().isEmpty());
    }

    @Test
    public void nothingOwnedAnswersOne() {
        TestApp.start();
        JGooglePlay.query("");
        JGooglePlay.stuckOrder("");
        TestApp.idle();
        // Code 1 with empty data means nothing is owned.
        assertEquals(List.of(APPRET + "queryed <- 1,", APPRET + "stuckOrdered <- 1,"), TestApp.script());
    }

    @Test
    public void ownedPurchaseWithoutValidSignatureIsRefused() throws Exception {
        TestApp.start();
        // The fixed signature string does not verify against the app's key, so both owned
        // purchases fail the check.
        Purchase gem = new Purchase("{\"productIds\":[\"gem_pack\"],\"orderId\":\"GPA.1\",\"purchaseToken\":\"t1\",\"purchaseState\":0}", "c2ln");
        Purchase sub = new Purchase("{\"productIds\":[\"subcribe_4.99\"],\"orderId\":\"GPA.2\",\"purchaseToken\":\"t2\",\"purchaseState\":0,\"purchaseTime\":77}", "c2ln");
        BillingClient.OWNED.get(BillingClient.SkuType.INAPP).add(gem);
        BillingClient.OWNED.get(BillingClient.SkuType.SUBS).add(sub);
        JGooglePlay.stuckOrder("");
        TestApp.idle();
        // repairOrder sends no reply of its own; query still answers 1 afterwards, so the owned
        // subscription is refused as well.
        JGooglePlay.repairOrder("");
        JGooglePlay.query("");
        TestApp.idle();
        assertEquals(List.of(APPRET + "stuckOrdered <- 1,", APPRET + "queryed <- 1,"), TestApp.script());
        // The in-app purchase is still listed afterwards: a refused purchase is not consumed.
        assertEquals(List.of(gem), BillingClient.OWNED.get(BillingClient.SkuType.INAPP));
    }

    @Test
    public void signatureCheck() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        String key = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        String json = "{\"orderId\":\"GPA.1\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(json.getBytes());
        // Encoded with NO_WRAP, while Security decodes with DEFAULT, which also accepts unwrapped
        // input.
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        assertTrue(Security.verifyPurchase(key, json, signature));
        // The same signature over different JSON fails.
        assertFalse(Security.verifyPurchase(key, "{\"orderId\":\"GPA.2\"}", signature));
        assertFalse(Security.verifyPurchase("", json, signature));
        // A Base64 string that is not this key's X.509 encoding yields false instead of an
        // exception.
        assertFalse(Security.verifyPurchase("bm90IGEga2V5", json, signature));
        assertFalse(Security.verifyPurchase(key, json, ""));
    }

    private static void installMarketFor(AppActivity app, String pkg) {
        // The shadow resolver only matches an intent equal in action, data and package to the one
        // the app builds.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)).setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.vending";
        info.activityInfo.name = "Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, info);
    }

    @Test
    public void storeLinksOpenTheMarketApp() {
        AppActivity app = TestApp.start().get();
        JGooglePlay.jumpApp("com.other.game|Other");
        // With no market app registered nothing starts; the app logs a "Firebase" event whose name
        // starts with "eaginrad_" instead.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(TestApp.logs("Firebase").stream().anyMatch(l -> l.startsWith("logEvent eaginrad_ ")));

        installMarketFor(app, "com.other.game");
        installMarketFor(app, app.getPackageName());
        JGooglePlay.jumpApp("com.other.game|Other");
        JGooglePlay.evaluateApp("");
        // Robolectric hands back the most recently started activity first, so evaluateApp's intent
        // comes out before jumpApp's.
        Intent evaluate = shadowOf(app).getNextStartedActivity();
        Intent jump = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.other.game", jump.getDataString());
        assertEquals("com.android.vending", jump.getPackage());
        // evaluateApp opens the store page of the app's own package.
        assertEquals("market://details?id=com.note7g.mergedesigner", evaluate.getDataString());
    }
}
