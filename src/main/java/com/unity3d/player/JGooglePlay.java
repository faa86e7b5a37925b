/*
 * Connects a script layer to Google Play Billing, Facebook login and sharing, and Play Store
 * links, and sends each result back through SDKWrapper.n7calltojs as a comma-separated string
 * whose first field is a status code. vinit runs onCreate, which stores the Context, builds and
 * connects the billing client, and registers the Facebook login and share callbacks. The static
 * entry points then work through the shared mInstance. A pay or subs request records _productId
 * and _fname and queries SKU details, which launches the billing flow; onPurchasesUpdated then
 * either reports a subscription or consumes the purchase. refreshPurchasesAsync rebuilds SKU_GAS
 * and repairOrderList from owned purchases and sets subsTime, which stuckOrder, repairOrder and
 * query read afterwards.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import log.JLog;

import org.json.JSONObject;

/**
 * The instance is itself the connection, purchase-update and SKU-details listener. Every billing
 * callback therefore lands in the methods of this one object and reads its request fields.
 */
public class JGooglePlay implements pf_interface,BillingClientStateListener, PurchasesUpdatedListener, SkuDetailsResponseListener {

    /**
     * Static entry points and several callbacks read fields through mInstance while other code
     * uses this. The two are the same object only when the instance was made by getInstance.
     */
    public static JGooglePlay mInstance = null ;
    /**
     * Set only in __share, so share needs vinit to have run first.
     */
    public static ShareDialog shareDialog = null;

    /**
     * Set in onCreate and cast to Activity by msgbox, __login, the share dialog, the store links
     * and launchBillingFlow, so vinit must be given an Activity.
     */
    public Context context = null;
    private GoogleSignInClient mGoogleSignInClient = null;
    /**
     * When true, subs requests use subTestId instead of the given product, and subscription
     * refreshes look for subTestId instead of subFormalId.
     */
    public boolean test_subs =false;
    /**
     * Zero means no matching subscription has been seen. Only the first matching purchase time is
     * kept, because refreshes assign it only while it is still zero.
     */
    public long subsTime = 0;
    /**
     * SKUs of purchased, signature-checked in-app items from the latest refresh. Each refresh
     * empties it and grows it one slot per entry.
     */
    public String[] SKU_GAS = new String[0];
    /**
     * Kept index-aligned with SKU_GAS, since both arrays are appended in the same step.
     */
    public Purchase[] repairOrderList = new Purchase[0];
    /**
     * Counts successful consumes made for repairOrder. The repair-done reply is sent when it
     * equals repairOrderList.length.
     */
    public int repairLen = 0;

    private final long RECONNECT_TIMER_START_MILLISECONDS = 1000L;
    /**
     * Bound to the main looper, so reconnect attempts run on the main thread whatever thread the
     * billing callback used.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Delay for the next reconnect. It doubles after each scheduled retry and goes back to the
     * start value after a successful setup.
     */
    private long reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
    private final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 1000L * 60L * 15L;  // 15 mins
    private BillingClient mBillingClient;
    private String subTestId  = "subcribe_test";
    private String subFormalId  = "subcribe_4.99";
    /**
     * Read in consumePurchase to compute the isFirstPay analytics field; null there gives 0.
     */
    private String firstPayAmount ;
    /**
     * Product of the latest pullUpPay call. Later SKU-detail, purchase and consume callbacks
     * compare against it, so only the most recent request is remembered.
     */
    private String _productId = "";
    /**
     * Request tag of the latest pullUpPay call, one of _payed or _subsed. It decides whether
     * onPurchasesUpdated consumes a purchase or reports a subscription.
     */
    private String _fname = "";
    /**
     * The four tags below are compared with equals to pick both the handling path and the script
     * callback name.
     */
    private final String _subsed = "subsed";
    private final String _payed = "payed";
    private final String _repairOrder = "repairOrder";
    private final String _stuckOrder = "stuckOrder";
    /**
     * Body of the last stuckOrder reply: "1" when nothing was found, otherwise the "0,..." list.
     */
    private String stuckOrderList = "";

    /**
     * Lazily created and not synchronized. The static entry points dereference mInstance directly,
     * so the instance must exist and vinit must have run before query, pay, subs, stuckOrder or
     * repairOrder are called.
     */
    public static JGooglePlay  getInstance()
    {
        if(mInstance == null){
            mInstance = new JGooglePlay();
        }
        return mInstance;
    }

    /**
     * Order matters here. context is set first because the billing builder and the share dialog
     * use it. __initLogin must run before __share, since __share registers on mFBCallback, which
     * __initLogin creates.
     */
    private void onCreate(Context mContext)
    {
        context = mContext;
        msgbox("onCreate");

        // Builds a sign-in client with the default sign-in options plus an email request.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(mContext, gso);

        // The handler body is empty, so nothing is done with any fetched link data.
        AppLinkData.fetchDeferredAppLinkData(mContext,
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {

                    }
                });

        initBillingClient();

        ////fb share
        __initLogin();
        __share();
    }



    /**
     * False routes messages to SDKWrapper.n7jlog; true shows them as toasts instead.
     */
    private static boolean showToasts = false;

    /**
     * Prefixes every message with "JP:" so these lines can be told apart in the shared log.
     */
    private static void msgbox(final String _msg) {
        final String msg = "JP:" + _msg ;
        if (showToasts) {
            final Activity activity = (Activity) JGooglePlay.getInstance().context ;
            // Toasts must be shown on the UI thread, and msgbox is also called from billing
            // callbacks and from the getInfo worker thread.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            SDKWrapper.n7jlog(msg);
        }
    }

    ////////////////////////////////////////////////// 分割线 //////////////////////////////////////////////////
    ////////////////////////////////////////////////// 分割线 //////////////////////////////////////////////////
    ////////////////////////////////////////////////// 分割线 //////////////////////////////////////////////////

    //重新初始化 billingClient
    private void initBillingClient(){
        // Version 4 of the Billing library requires enablePendingPurchases before build, which
        // otherwise throws. Pending purchases are later skipped by the PURCHASED state checks.
        mBillingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        // Passing this makes onBillingSetupFinished and onBillingServiceDisconnected receive the
        // outcome, and those methods start the retry loop.
        mBillingClient.startConnection(this);
    }
    /**
     * The _fname parameter shadows the field of the same name, so each check in here uses the
     * argument. Two independent queries run, one for in-app items and one for subscriptions. Their
     * callbacks may come back in either order, and both come after this method returns.
     */
    public void refreshPurchasesAsync(final String _fname)
    {
        // The arrays are cleared before the queries start. Until the in-app callback runs,
        // repairOrder sees an empty or partly filled list.
        SKU_GAS = new String[0];
        repairOrderList = new Purchase[0];

        msgbox("refreshPurchases._fname_: "+_fname);
        // Query for purchases.
        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList) {
                int response = billingResult.getResponseCode();
                // On failure both arrays stay empty and no stuckOrdered reply is sent, because
                // that reply is built only in the success branch.
                if (response != BillingClient.BillingResponseCode.OK) {
                    msgbox("refreshPurchases.Problem.purchases: "+billingResult.getDebugMessage());
                }else {
                    for (Purchase purchase : purchaseList) {
                        // 逻辑顺序: 1.判断购买状态 2.签名验证 3.所有订单进行消费...
                        for (String purchaseSku: purchase.getSkus()){
                            msgbox("have_been_buyed"+purchaseSku);

                            // Only completed purchases count; pending ones are skipped and never
                            // reach the arrays or a consume.
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                // 验证签名
                                if(isSignatureValid(purchase)){

                                    // One entry is appended per (purchase, SKU) pair. A purchase
                                    // listing two SKUs therefore appears twice in
                                    // repairOrderList.
                                    SKU_GAS = Arrays.copyOf(SKU_GAS, SKU_GAS.length + 1);
                                    SKU_GAS[SKU_GAS.length - 1] = purchaseSku;

                                    msgbox("refreshPurchases.productId: "+_productId+" purchaseSku: "+purchaseSku);

                                    repairOrderList = Arrays.copyOf(repairOrderList, repairOrderList.length + 1);
                                    repairOrderList[repairOrderList.length - 1] = purchase;
                                    // A purchase is consumed right away only when this refresh was
                                    // started for a pay request and the SKU matches the product
                                    // last passed to pullUpPay. Every other purchase stays in
                                    // repairOrderList for repairOrder.
                                    if (_fname.equals(_payed)&&_productId.equals(purchaseSku)&&! _fname.equals("")){
                                        // Consuming with the payed tag makes the consume callback
                                        // send a normal payed reply. This is how an already-owned
                                        // item finishes a pay request.
                                        consumePurchase(purchase, _fname);
                                    }
                                }else{
                                    msgbox("Invalid signature on purchase. Check to make sure your public key is correct.");
                                }
                            }
                        }
                    }
                    // The stuckOrder reply is "0," followed by each SKU with a trailing comma. For
                    // example, SKUs a and b give "0,a,b,", and no SKUs give "1,". The stored
                    // stuckOrderList keeps "1" without the comma.
                    if(_fname.equals(_stuckOrder)){
                        // With SKU_GAS of {"a"} the reply is "0,a,". With an empty array the reply
                        // is "1,".
                        if(mInstance.SKU_GAS.length>0){
                            String orderList = "0,";
                            for (String purchaseSku:mInstance.SKU_GAS)
                            {
                                orderList+=purchaseSku+",";
                            }
                            mInstance.stuckOrderList = orderList;
                            SDKWrapper.n7calltojs("NGFramework.sdks.NGSdk_gp,Appret,stuckOrdered",orderList);
                        }else{
                            mInstance.stuckOrderList = "1";
                            SDKWrapper.n7calltojs("NGFramework.sdks.NGSdk_gp,Appret,stuckOrdered","1,");
                        }
                        msgbox("StuckOrder:::::   "+mInstance.stuckOrderList);
                    }
                }
            }
        });

        // Only subscription time is gathered here. Subscriptions are never added to SKU_GAS or
        // repairOrderList, so they are not consumed.
        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList) {
                int response = billingResult.getResponseCode();
                if (response != BillingClient.BillingResponseCode.OK) {
                    msgbox("refreshPurchases.Problem.subscriptions: "+billingResult.getDebugMessage());
                }else {

                    for (Purchase purchase : purchaseList) {
                        // 逻辑顺序: 1.判断购买状态 2.签名验证 3.所有订单进行消费...
                        for (String purchaseSku: purchase.getSkus()){
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                if (isSignatureValid(purchase)) {
                                    // Which id counts as the subscription depends on test_subs at
                                    // the time the callback runs, not when the refresh started.
                                    String subscriptionSkuId = test_subs ? subTestId : subFormalId;
                                    if (purchaseSku.equals(subscriptionSkuId)) {
                                        // When several matching purchases exist, the first one in
                                        // list order sets subsTime, and later refreshes leave it
                                        // unchanged.
                                        if(mInstance.subsTime == 0){
                                            mInstance.subsTime = purchase.getPurchaseTime();
                                        }
                                    }
                                }else{
                                    msgbox("Invalid signature on purchase. Check to make sure your public key is correct.");
                                }

                            }
                        }
                    }
                }
            }
        });
        // Logged as soon as both queries are sent, before any result arrives.
        msgbox("Refreshing purchases started.");
    }

    /**
     * Passes the public key string resource, the purchase's original JSON and its signature to
     * Security.verifyPurchase and returns that verdict. A false result makes each caller skip the
     * purchase.
     */
    private boolean isSignatureValid(Purchase purchase) {
        return Security.verifyPurchase(
                context.getResources().getString(com.note7g.mergedesigner.R.string.gp_publickey),
                purchase.getOriginalJson(),
                purchase.getSignature()
        );
    }

    ////////////////////////////////////////////////// fb  share  //////////////////////////////////////////////////
    ////////////////////////////////////////////////// 分割线fb share //////////////////////////////////////////////////
    ////////////////////////////////////////////////// 分割线fb share //////////////////////////////////////////////////

    public void __share()
    {
        // ShareDialog needs an Activity, so context must be one.
        shareDialog = new ShareDialog((Activity)context);
        // Registered on mFBCallback, so share results arrive only when onActivityResult forwards
        // them there.
        shareDialog.registerCallback(mFBCallback,

                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        msgbox("FBShare success");
                        // Success replies "0,success" and errors reply "1," plus the exception
                        // text. A cancel sends no reply at all.
                        SDKWrapper.n7calltojs("NGFramework.sdks.NGSdk_gp,Appret,shareed", "0,success");
                    }

                    @Override
                    public void onCancel() {
                        msgbox("FBShare cancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        msgbox("FBShare onError");
                        SDKWrapper.n7calltojs("NGFramework.sdks.NGSdk_gp,Appret,shareed", "1," + error);
                    }
                });
    }

    ////////////////////////////////////////////////// 分割线 fb login //////////////////////////////////////////////////
    ////////////////////////////////////////////////// 分割线fb login //////////////////////////////////////////////////
    ////////////////////////////////////////////////// 分割线fb login //////////////////////////////////////////////////

    public CallbackManager mFBCallback =null;
    /**
     * Creates the callback manager that both the login and share callbacks hang on.
     * onActivityResult forwards to it only once it is non-null.
     */
    private void __initLogin()
    {
        mFBCallback = CallbackManager.Factory.create();


        LoginManager.getInstance().registerCallback(
                mFBCallback,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Success still goes through _loginResult, which checks the current token.
                        // This failure text is sent only if no valid token is present.
                        _loginResult("1,success but error");
                    }

                    @Override
                    public void onCancel() {
                        // If a valid token already exists, _loginResult reports that login instead
                        // of the cancel code 10.
                        _loginResult("10,user cancel");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        String errorString = exception.getMessage();
                        SDKWrapper.n7jlog("FBLogin error:" + errorString);
                        // Matches the exact error message text. In that case the current session
                        // is dropped and a fresh login is started; other errors reply with code
                        // 11.
                        if (errorString.equals("User logged in as different Facebook user.")) {
                            msgbox("FBLogin logout");
                            LoginManager.getInstance().logOut();
                            __login();
                        } else {
                            SDKWrapper.n7calltojs("NGFramework.sdks.NGSdk_gp,Appret,logined", "11," + errorString);
                        }
                    }
                });
    }

    private ProfileTracker mProfileTracker;
    /**
     * With no token, or an expired one, failString is sent as it stands. Otherwise the uid comes
     * from the token and the name from the current profile.
     */
    private void _loginResult(String failString) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        SDKWrapper.n7jlog("FBLogin Result:" + isLoggedIn);
        if (!isLoggedIn) {
            SDKWrapper.n7jlog("FBLogin Result error:" + failString);
            SDKWrapper.n7calltojs("NGFramework.sdks.NGSdk_gp,Appret,logined", failString);
            return;
        }

        final String uid = accessToken.getUserId();
        Profile profile = Profile.getCurrentProfile();
        // Right after login the profile may not be loaded yet. A ProfileTracker begins tracking
        // when it is built and reports once the profile changes.
        if (profile == null) {
            mInstance.mProfileTracker = new ProfileTracker() {
                @Override
                protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                    msgbox("facebook - profile" + currentProfile.getName());
                    loginCb(currentProfile.getName(), uid);
                    // Stops tracking so later profile changes don't send a second logined reply.
                    mProfileTracker.stopTracking();
                }
            };
        } else {
            loginCb(profile.getName(), uid);
        }
    }

    /**
     * Builds the reply "0,name,uid"; for example, name "Ann" and uid "42" give "0,Ann,42". A null
     * or empty name becomes "quick".
     */
    private void loginCb(String name, String uid) {
        if (name == null || name.length() < 1) name = "quick";
        msgbox("facebook - name: " + name);
        SDKWrapper.n7jlog("FBLogin Result:" + name + "  id:" + uid);
        SDKWrapper.n7calltojs("NGFramework.sdks.NGSdk_gp,Appret,logined", "0," + name + "," + uid);
    }

    ///////////////////////////////////////////////// 分割线 生命周期 start  //////////////////////////////////////////////////
    ////////////////////////////////////////////////// 分割线生命周期 //////////////////////////////////////////////////
    ////////////////////////////////////////////////// 分割线生命周期 //////////////////////////////////////////////////

    @Override
    public void vinit(Context m){
        // Interface entry point. It must be called with the running Activity before any other
        // entry point.
        onCreate(m);
    }

    public static void login(String param)
    {
        SDKWrapper.n7jlog("FBLogin:" + param);
        // Uses getInstance, so it works even if mInstance was never set. __login then still casts
        // its context.
        getInstance().__login();
    }

    private void __login()
    {
        Activity activity = (Activity) getInstance().context;
        // Tries the native Facebook app first, then falls back to web login. The result comes back
        // through the callbacks registered in __initLogin.
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }

    public static void logout(String param)
    {
        // Ends only the Facebook session and sends no reply.
        LoginManager.getInstance().logOut();
    }

    @Override
    public void onDestroy() {
        // Ends the billing connection only when it is currently ready.
        if(mBillingClient != null && mBillingClient.isReady())
            mBillingClient.endConnection();
    }

    @Override
    public void onActivityResult(Context mContext,int requestCode, int resultCode, Intent data)
    {
        SDKWrapper.n7jlog("JGooglePlay:onActivityResult:" + requestCode + "," + resultCode);
        if (mFBCallback != null) {
            // Facebook login and share results are delivered only through this forward, so the
            // host activity must pass its results here.
            mFBCallback.onActivityResult(requestCode, resultCode, data);
        }
    }

    ////////////////////////////////////////////////// 分割线 查询函数方法 //////////////////////////////////////////////////
    ////////////////////////////////////////////////// 分割线 查询函数方法 //////////////////////////////////////////////////
    ////////////////////////////////////////////////// 分割线 查询函数方法 //////////////////////////////////////////////////
    public static void query(String param)
    {
        // Reads the cached subsTime and does not refresh it. The reply is "0," plus the purchase
        // time in milliseconds, or "1," while subsTime is still zero.
        msgbox("auth_ok:"+mInstance.subsTime);

        if (mInstance.subsTime!= 0) {
            String jsonString = "0,"+mInstance.subsTime;
            msgbox("auth_ok_MethodActivity:"+jsonString);
            SDKWrapper.n7calltojs("NGFramework.sdks.NGSdk_gp,Appret,queryed", jsonString);
        }else{
            SDKWrapper.n7calltojs("NGFramework.sdks.NGSdk_gp,Appret,queryed", "1,");
        }
    }
    public static void stuckOrder(String param) {
        // Starts an asynchronous refresh whose in-app callback sends the stuckOrdered reply.
        mInstance.refreshPurchasesAsync(mInstance._stuckOrder);
        // Because the refresh has not finished, this logs the stuckOrderList left by the previous
        // call.
        msgbox("StuckOrder:   "+mInstance.stuckOrderList);

    }

    public static void repairOrder(String param) {
        // Consumes each purchase gathered by the last refresh. Every success raises repairLen, and
        // "0," is sent when repairLen reaches the list length. Every failure sends its own "1,"
        // reply. An empty list sends nothing.
        for (Purchase purchase:mInstance.repairOrderList)
        {
          mInstance.consumePurchase(purchase,mInstance._repairOrder);
        }
    }
    ////////////////////////////////////////////////// 分割线 查询函方法 //////////////////////////////////////////////////
    ////////////////////////////////////////////////// 分割线 查询函方法 //////////////////////////////////////////////////
    ////////////////////////////////////////////////// 分割线 查询函方法 //////////////////////////////////////////////////

    ////////////////////////////////////////////////// 分割线 支付方法 //////////////////////////////////////////////////
    ////////////////////////////////////////////////// 分割线 支付方法 //////////////////////////////////////////////////
    ////////////////////////////////////////////////// 分割线 支付方法 //////////////////////////////////////////////////
    public static void subs(String productId) {
        // Routes through pullUpPay with the subscription tag; test_subs may replace productId
        // there.
        pullUpPay(mInstance._subsed,productId);
    }
    public static void pay(String productId) {
        // Routes through pullUpPay with the in-app tag.
        pullUpPay(mInstance._payed,productId);
    }

    /**
     * Records the request in _productId and _fname, then queries SKU details with the instance as
     * listener. onSkuDetailsResponse then launches the billing flow for the matching SKU.
     */
    public static void pullUpPay(String _fname,String productId) {
        try {
            // For example, subs("x") with test_subs true requests subTestId, while pay("x") always
            // requests "x".
            String _productId = _fname.equals(mInstance._subsed)&&mInstance.test_subs?mInstance.subTestId:productId ;
            JLog.onGAEvent("iap_sku_click", new String[]{"product_id", _productId});

            mInstance._productId = _productId ;
            mInstance._fname = _fname ;

            List<String> skuList = new ArrayList<> ();
            skuList.add(_productId);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            // The tag decides the SKU type. In-app and subscription products are looked up
            // separately, so a wrong tag finds no details.
            if(_fname.equals(mInstance._payed)){
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            }else if(_fname.equals(mInstance._subsed)){
                params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
            }
            mInstance.mBillingClient.querySkuDetailsAsync(params.build(), mInstance);
        }catch (Exception e) {
            msgbox("PayMethodActivity:pay:ERROR:"+productId);
            if (_fname.equals(mInstance._payed)) {
                SDKWrapper.n7calltojs("NGFramework.sdks.NGSdk_gp,Appret,payed", "-1," + e.getMessage());
            }else if(_fname.equals(mInstance._subsed)){
                SDKWrapper.n7calltojs("NGFramework.sdks.NGSdk_gp,Appret,subsed", "-1," + e.getMessage());
            }
        }
    }
    // 消费购买商品=>完成订单
    private void consumePurchase(final Purchase purchase,final String _fname) {
        // When the client is not ready, the method returns without consuming or replying, so the
        // caller gets no result.
        if (mBillingClient != null && mBillingClient.isReady()) {
            // Consuming by purchase token finishes the order and lets the same in-app product be
            // bought again.
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(final BillingResult billingResult,String outToken) {

                    // The state comes from the purchase object captured when the consume started.
                    int purchaseState = purchase.getPurchaseState();
                    msgbox("consumePurchase: " + billingResult.getResponseCode() + " state: " + purchaseState);
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                        if(_fname.equals(_payed)) {
                            // isFirstPay is 1 only when firstPayAmount is set and parses to zero
                            // or less; for example, "0" gives 1 and "4.99" gives 0.
                            int isFirstPay = firstPayAmount != null && !(Float.parseFloat(firstPayAmount)>0) ? 1 : 0;
                            JLog.onGAEvent("iap_pay_success", new String[]{
                                    "product_id", _productId, "state", purchaseState + "",
                                    "isFirstPay", isFirstPay + ""});

                            // The reply is "0,orderId,token,orderId,payload", with the order id in
                            // both the second and fourth fields.
                            String jsonString = "0," + purchase.getOrderId() +
                                    "," + purchase.getPurchaseToken() +
                                    "," + purchase.getOrderId() +
                                    "," + purchase.getDeveloperPayload();
                            msgbox("PayMethodActivity:" + "Problem setting up In-app Billing:" + jsonString);
                            SDKWrapper.n7calltojs("NGFramework.sdks.NGSdk_gp,Appret,payed", jsonString);

                        }else if(_fname.equals(_repairOrder)){
                            // repairLen is compared with the current list length. Only the consume
                            // that brings the count level with it sends the close-all reply.
                            repairLen++;
                            msgbox("repairOrder:"+repairLen +" repaireOrderList.len:"+repairOrderList.length);
                            if(repairLen == repairOrderList.length){
                                SDKWrapper.n7calltojs("NGFramework.sdks.NGSdk_gp,Appret,repairOrdered", "0,");//close all
                            }
                        }
                    } else {
                        // Pay failures reply "-2," plus the message, and repair failures reply
                        // "1," plus the message. Other tags get no reply.
                        if(_fname.equals(_payed)) {
                            SDKWrapper.n7calltojs("NGFramework.sdks.NGSdk_gp,Appret,payed", "-2," + billingResult.getDebugMessage());
                        }else if(_fname.equals(_repairOrder)){
                            SDKWrapper.n7calltojs("NGFramework.sdks.NGSdk_gp,Appret,repairOrdered","1,"+billingResult.getDebugMessage());
                        }
                    }
                    msgbox("End consumption flow.");
                }
            };
            mBillingClient.consumeAsync(consumeParams, listener);
        }
    }

    /**
     * Sends a POST with three-second timeouts, using the product and token in the request path.
     * The body is read only to choose which message to log, and nothing is returned.
     */
    private void networkRequest(String _productId,String token){
        String path = "";
        try {
            path= "https://androidpublisher.googleapis.com/androidpublisher/v3/applications/com.example.app/purchases/products/"+_productId + "/tokens/"+ token;
            msgbox("getInfo.path:" + path);
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.connect();

            if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
                InputStream inputStream = conn.getInputStream();
                String result = getStringByStream(inputStream);

                if(result == null){
                    msgbox("getInfo.Fail");
                }else{
                    msgbox("getInfo.success");
                }
            }else{
                // A non-200 status is turned into an exception so the catch below logs it with the
                // code.
                throw new IOException("n7log.getInfor.HTTP error code"+conn.getResponseCode());
            }

        } catch(Exception e){
            msgbox("getInfo.exception: "+e.getMessage());
        }
    }
    /**
     * Reads the whole stream as UTF-8 in 512-character chunks. It returns null when the read
     * fails.
     */
    private String getStringByStream(InputStream inputStream){
        Reader reader;
        try {
            reader = new InputStreamReader(inputStream,"UTF-8");
            char[] rawBuffer = new char[512];
            StringBuffer buffer = new StringBuffer();
            int length ;
            while((length = reader.read(rawBuffer))!= -1){
                buffer.append(rawBuffer,0,length);
            }
            return buffer.toString();
        } catch (UnsupportedEncodingException e) {
            msgbox(".UnsupportedEncodingException: "+e.getMessage());
        }catch (IOException ee){
            msgbox("getInfo.IOException: "+ee.getMessage());
        }
        return null;
    }


    /**
     * Runs getHtml on a new thread so the network call stays off the calling thread. The text it
     * returns is not kept, and the success message means only that no exception was thrown.
     */
    public void getInfo( final String _productId,final String token) {
        msgbox("getInfo.info:" + _productId+" token:"+token);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    String path = "https://androidpublisher.googleapis.com/androidpublisher/v3/applications/com.example.app/purchases/products/"+_productId + "/tokens/"+ token;
                    getHtml(path);
                    msgbox("getInfo.success");
                }
                catch (Exception e) {
                    msgbox("getInfo.error : " + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Sends a GET with a five-second connect timeout and no read timeout.
     * HttpURLConnection.getInputStream throws for error statuses, so those arrive as exceptions.
     */
    public String getHtml(String path) throws Exception{
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(5000);
        InputStream inStream = conn.getInputStream();//获取网页的数据流
        BufferedReader buff = new BufferedReader(new InputStreamReader(inStream));
        StringBuffer bs = new StringBuffer();
        String line = null;
        // readLine drops line breaks, so the lines are joined with nothing between them; "a" and
        // "b" come back as "ab".
        while((line=buff.readLine())!=null){
            bs.append(line);
        }
        return bs.toString();
    }
    ////////////////////////////////////////////////// 分割线 支付方法 //////////////////////////////////////////////////
    ////////////////////////////////////////////////// 分割线 支付方法 //////////////////////////////////////////////////
    ////////////////////////////////////////////////// 分割线 支付方法 //////////////////////////////////////////////////


    public static void evaluateApp(String param)
    {
        // Opens the store page for this app's own package, with an empty name for the analytics
        // event.
        final Activity activity = ((Activity)getInstance().context);

        _evaluateApp(activity.getPackageName(),"");

    }
    /**
     * split takes a regular expression, so the pipe must be escaped. For example, "a.b|Foo" gives
     * package "a.b" and name "Foo", and "a.b" alone gives name "".
     */
    public static void jumpApp(String param)
    {
        // param is "packageName|name"
        String[] parts = param.split("\\|");
        msgbox("jumpapp.json:"+parts);
        _evaluateApp(parts[0],parts.length > 1 ? parts[1] : "");

    }
    /**
     * Tries the store app through a market link first, then falls back to a browser link. If
     * neither resolves, nothing opens and no reply is sent.
     */
    public static void _evaluateApp(String packageName,String name)
    {
        msgbox("jumpapp:"+packageName+name);
        final Activity activity = ((Activity)getInstance().context);
        try
        {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
            // Limits the intent to the Play Store app, so other apps that handle market links are
            // not offered.
            marketIntent.setPackage("com.android.vending");
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Checking resolveActivity first avoids the exception startActivity throws when
            // nothing can handle the intent.
            if (marketIntent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(marketIntent);
            } else {
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                //jlog
                JLog.onGAEvent("eaginrad_", new String[]{"name ", name, "respondcode", "0"});
                webIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+packageName));
                if (webIntent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(webIntent);
                }
            }
        } catch (Exception e)
        {
            SDKWrapper.n7jlog("GoogleMarket Intent not found");
        }
    }

    /**
     * Expects a JSON object with optional "url" and "text" fields. "url" is treated as a package
     * name and turned into a store page link, while "text" becomes the quote. When the dialog
     * cannot show link content, nothing happens.
     */
    public static void share(String param)
    {
        SDKWrapper.n7jlog("share:param:" + param);
        try {
            JSONObject js = new JSONObject(param);
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent.Builder linkBuilder = new ShareLinkContent.Builder();
                if (js.has("url")) {
                    String path = "https://play.google.com/store/apps/details?id="+js.getString("url");
                    linkBuilder.setContentUrl(Uri.parse(path));
                    // The hashtag is set to the same full store URL as the content link.
                    ShareHashtag shareHashtag = new ShareHashtag.Builder()
                            .setHashtag(path)
                            .build();
                    linkBuilder.setShareHashtag(
                            shareHashtag
                    );
                }
                if (js.has("text")) {
                    linkBuilder.setQuote(js.getString("text"));
                }
                ShareLinkContent shareContent = linkBuilder.build();
                shareDialog.show(shareContent);
            }
        }catch (Exception e)
        {
            // Error replies go to the "shared" callback with a pipe separator, unlike the
            // "shareed" callback the dialog result uses.
            SDKWrapper.n7calltojs("NGFramework.sdks.NGSdk_gp,Appret,shared", "3|"+e.getMessage());
        }
    }

/////////////////////////////////////////////////分割线 支付监听 //////////////////////////////////////////////////
    /////////////////////////////////////////////////分割线 支付监听 //////////////////////////////////////////////////
    /////////////////////////////////////////////////分割线 支付监听 //////////////////////////////////////////////////

    /**
     *  on client ready
     * */
    @Override
    public void onBillingSetupFinished(final BillingResult billingResult) {
        // A non-OK setup schedules another attempt. OK resets the delay so the next disconnect
        // starts again at one second.
        final int responseCode = billingResult.getResponseCode();

        msgbox("startConnection.BillingSetupFinished: " + responseCode + " " + billingResult.getDebugMessage());

        if(responseCode != BillingClient.BillingResponseCode.OK)
        {
            retryBillingServiceConnectionWithExponentialBackoff();
        }else{
            reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
        }
    }
    /**
     *  on client disconnect
     * */
    @Override
    public void onBillingServiceDisconnected() {
        // Each disconnect schedules a reconnect with the current backoff delay.
        retryBillingServiceConnectionWithExponentialBackoff();
    }

    /**
     * The delay used is the value before doubling. Retries wait 1 s, 2 s, 4 s and so on up to 512
     * s; the next doubling (1,024 s) is capped at 900 s, and every later retry waits 900 s.
     */
    private void retryBillingServiceConnectionWithExponentialBackoff() {
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // Reconnects the same client with this as listener, so a failed attempt
                        // comes back to onBillingSetupFinished and schedules the next retry.
                        mBillingClient.startConnection(JGooglePlay.this);
                    }
                },
                reconnectMilliseconds);
        //发生错误，扩展重连时间x2.
        reconnectMilliseconds = Math.min(reconnectMilliseconds * 2,RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
    }
    /**
     *  on get sku detail response
     *
     * */
    @Override
    public void onSkuDetailsResponse(BillingResult billingResult,
                                     List<SkuDetails> skuDetailsList) {

        // Process the result.
        final int responseCode = billingResult.getResponseCode();
        // Only the OK case launches a purchase. The listed error codes reply "-2," plus the
        // message on the payed callback, even for subscription requests. Cancel and other codes
        // only log.
        final String responseDebugMessage = billingResult.getDebugMessage();
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                msgbox("onSkuDetailsResponse: " + responseCode + " " + responseDebugMessage);
                if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                    msgbox("onSkuDetailsResponse: " +
                            "Found null or empty SkuDetails. " +
                            "Check to see if the SKUs you requested are correctly published " +
                            "in the Google Play Console.");
                } else {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        String sku = skuDetails.getSku();
                        // Only details whose SKU equals the latest _productId launch a flow, so
                        // details left over from an older request are ignored.
                        if (_productId.equals(sku)) {
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetails)
                                    .build();
                            // The flow needs an Activity; its outcome arrives later in
                            // onPurchasesUpdated.
                            mBillingClient.launchBillingFlow((Activity)mInstance.context, flowParams);
                        }
                    }
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                msgbox("onSkuDetailsResponse.user_cancled: " + responseCode + " " + responseDebugMessage);
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
                msgbox("onSkuDetailsResponse.error: " + responseCode + " " + responseDebugMessage);

                // Records the failure with the requested product and the debug message as the
                // response field.
                JLog.onGAEvent("iap_pay_fail", new String[]{ "product_name", _productId, "respondcode", responseDebugMessage});
                SDKWrapper.n7calltojs("NGFramework.sdks.NGSdk_gp,Appret,payed", "-2,"+responseDebugMessage);
                break;
            default:
                msgbox("onSkuDetailsResponse.default: " + responseCode + " " +responseDebugMessage);
        }
    }
    /**
     *  on buy response
     *
     * */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        // Uses _fname from the latest pullUpPay. Subscription purchases are reported directly
        // without consuming, and any other tag consumes the purchase and replies from the consume
        // callback.
        final int responseCode = billingResult.getResponseCode();
        switch (responseCode){
            case BillingClient.BillingResponseCode.OK:
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        msgbox("onPurchasesUpdated.success: " + purchase);
                        // Pending or otherwise incomplete purchases are skipped without a reply to
                        // the script.
                        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                            msgbox("onPurchasesUpdated: purchase not completed, state: " + purchase.getPurchaseState());
                            continue;
                        }
                        if (!isSignatureValid(purchase)) {
                            msgbox("Invalid signature on purchase. Check to make sure your public key is correct.");
                            continue;
                        }
                        if(_fname.equals(_subsed)) {
                            // The subscription reply has the same shape as the pay reply:
                            // "0,orderId,token,orderId,payload".
                            SDKWrapper.n7calltojs("NGFramework.sdks.NGSdk_gp,Appret,subsed", "0,"+purchase.getOrderId()+","+purchase.getPurchaseToken()+","+purchase.getOrderId()+","+purchase.getDeveloperPayload());
                        }else{
                            consumePurchase(purchase,_fname);
                        }
                    }

                } else {
                    msgbox("Null Purchase List Returned from OK response!");
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                msgbox("onPurchasesUpdated: User canceled the purchase");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                // For a pay request, refreshing with the payed tag consumes the owned purchase
                // whose SKU matches _productId and sends the normal payed reply. For example,
                // pay("gem") with an unconsumed "gem" ends in a "0,..." payed reply.
                if(! _fname.equals(_subsed))
                    refreshPurchasesAsync(mInstance._fname);
                msgbox("onPurchasesUpdated: The user already owns this item");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                msgbox("onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                // Only subscription requests get a "-2," reply here. A pay request hitting this
                // code gets no reply.
                if(_fname.equals(_subsed)) {
                    SDKWrapper.n7calltojs("NGFramework.sdks.NGSdk_gp,Appret,subsed", "-2," + billingResult.getDebugMessage());
                }
                break;

            default:
                msgbox("BillingResult [" + billingResult.getResponseCode() +"]: " + billingResult.getDebugMessage());
        }
    }
}
