/*
 * Keeps one shared instance that an AppActivity initialises once. It forwards lifecycle callbacks
 * to registered platform modules and to the ad, log and push helpers, and exposes static bridge
 * methods that script code calls. Results go back to script through n7calltojs, which packs a key
 * and value into a Message and hands it to the held activity. The static helpers cover device
 * info, clipboard, version, network state, screenshot copy and process restart. Many of them
 * dereference getAppActivity() or _context without a null check, so init must have run with a live
 * AppActivity first.
 */
package com.unity3d.player;

import ad.N7Ad;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import log.JLog;

import net.N7Http;

import org.json.JSONException;
import org.json.JSONObject;

import push.N7Push;

public class SDKWrapper {
    /**
     * Created lazily by getInstance and never reset, so every static helper reads the same fields.
     */
    private static SDKWrapper mInstance = null;
    /**
     * Static, yet assigned only by the instance method init; copy, past, dostarttt, dorestart and
     * restartA read it and would throw NullPointerException before init.
     */
    private static Context _context;
    /**
     * A weak reference does not keep the activity alive, so get() can return null once the
     * activity is collected; before init the field itself is null.
     */
    private WeakReference<AppActivity> weakReference = null;
    private JSONObject config = null;
    /**
     * Defaults to false and is changed only by ingame, from the "gm" key of its JSON argument.
     */
    private boolean _GM_ = false;
    /**
     * Modules receive vinit, onActivityResult and onDestroy in insertion order; nothing removes
     * entries.
     */
    private LinkedList<pf_interface> pfs = new LinkedList<>();
    public static SDKWrapper getInstance() {
        if (mInstance == null) {
            mInstance = new SDKWrapper();
        }
        return mInstance;
    }
    public static AppActivity getAppActivity() {
        return getInstance().weakReference.get();
    }
    public static JSONObject  getConfig(){
        return getInstance().config;
    }
    /**
     * The context must be an AppActivity, or the cast throws ClassCastException. Each call appends
     * another module entry, so a second init would initialise and notify that module twice.
     */
    public void init(Context context){
        this._context = context;
        weakReference = new WeakReference<AppActivity>((AppActivity)context);

        // Platform modules are initialised before the log, ad and push helpers below.
        pfs.add(JGooglePlay.getInstance());
        for (pf_interface pf : pfs){
            pf.vinit(context);
        }

        JLog.vinit(context);
        N7Ad.vinit2(context);
        N7Push.vinit(context);
    }
    public void onResume(){
        N7Ad.onResume();
        JLog.onResume();
    }
    public void onPause(){
        N7Ad.onPause();
        JLog.onPause();
    }

    public void onStart(){

    }
    public void onStop(){

    }
    public void onRestart(Context context){

    }
    public void onNewIntent(Context intent,Intent newIntent){

    }
    public void setGLSurfaceView(GLSurfaceView view){

    }
    /**
     * Modules are notified before the ad and log helpers; the list is kept, so a later init keeps
     * adding to it.
     */
    public void onDestroy(){
        for (pf_interface pf : pfs){
            pf.onDestroy();
        }
        N7Ad.onDestroy();
        JLog.onDestroy();
    }

    public void onConfigurationChanged(Context context, Configuration newConfig){

    }
    public void onSaveInstanceState(Bundle outState){

    }
    public void onRestoreInstanceState(Bundle savedInstanceState){

    }

    /**
     * Every module sees every result, whatever the request code, before the input-dialog handling
     * below.
     */
    public void onActivityResult(Context context,int requestCode, int resultCode, Intent data){
        for (pf_interface pf : pfs){
            pf.onActivityResult(context, requestCode, resultCode, data);
        }

        // EnterActivity reports success with the same id it was started with, so both codes are
        // compared against s_iActivityResultId. A cancelled result sends an empty cancel event.
        if(requestCode == EnterActivity.s_iActivityResultId)
        {
            if (resultCode == EnterActivity.s_iActivityResultId) {
                String text = data.getStringExtra("text");
                n7jlog("EnterActivity:input:" + text);
                n7calltojs("androidcallfuns.intputtxtres", text);
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                n7calltojs("androidcallfuns.intputtxtcancel", "");
            }
        }

    }
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // Passes the current activity, which is null if it has already been collected.
        DeviceIdUtil.onRequestPermissionsResult(getAppActivity(),requestCode,permissions,grantResults);
    }

    public void onBackPressed(){

    }
    public static void testAd(String adid){
    }
    /**
     * Joins model, SDK level, release and maker with pipes, e.g. "ModelX|30|11|Maker".
     */
    public static String dump(){
        return Build.MODEL+"|"+Build.VERSION.SDK_INT+"|"+Build.VERSION.RELEASE+"|"+Build.MANUFACTURER;
    }


    /**
     * Script receives "unknow" under key android_imei in every case, because that call sits after
     * the try block and runs unconditionally.
     */
    public static void getIMEI(){
        try
        {
            TelephonyManager tm = (TelephonyManager) SDKWrapper.getAppActivity()
                    .getSystemService(Context.TELEPHONY_SERVICE);
        }catch(Exception ex){

        }

        n7calltojs("android_imei","unknow");
    }

    public static boolean GM()
    {
        return SDKWrapper.getInstance()._GM_;
    }
    /**
     * The "js" and "java" prefixes tell on stdout whether a log line came from script or from
     * Java.
     */
    public static void n7log(String text){
        System.out.println("n7log:js:"+text);
    }
    public static void n7jlog(String text){
        System.out.println("n7log:java:" + text);
    }

    /**
     * Static bridge for callers that have no instance; the work happens in _n7calltojs.
     */
    public static void n7calltojs(String key,String text)
    {
        SDKWrapper s = SDKWrapper.getInstance();
        if(s != null){
            s._n7calltojs(key, text);
        }
    }



    /**
     * Posts a message with what 1001 whose Bundle carries "key" and "value" to the activity's
     * sendMessage. If the activity is gone, the event is dropped and only logged.
     */
    public void _n7calltojs(String key,String text)
    {
        n7jlog("n7calltojs:" + key + ":" + text);
        AppActivity activity = weakReference.get();
        if(activity != null) {
            // Message.obtain takes a pooled message instead of allocating a new one.
            Message msg = Message.obtain();
            msg.what = 1001;
            Bundle msgData = new Bundle();
            msgData.putString("key", key);
            msgData.putString("value", text);
            msg.setData(msgData);
            activity.sendMessage(msg);
        }else{
            n7jlog("not:find:AppActivity!");
        }
    }
    /**
     * Posts an empty message with what 1002 and logs the country. It returns the fixed string
     * "en:de" whatever code holds, and throws if no activity is held.
     */
    public static String jscreated(String code)
    {
        AppActivity activity = SDKWrapper.getAppActivity();
        Message msg = Message.obtain();
        msg.what = 1002;
        activity.sendMessage(msg);
        n7jlog("getCountry:" + getCountry());
        return "en:" + "de";

    }

    public static void logined(String data)
    {

    }

    /**
     * Strings of length 0 or 1 are skipped. {"gm":true} sets the flag to true, {"x":1} sets it to
     * false, and unparsable JSON is swallowed, leaving the flag unchanged.
     */
    public static void ingame(String json)
    {
        if(json.length()>1)
        {
            try
            {
                JSONObject jo = new JSONObject(json);
                SDKWrapper.getInstance()._GM_ = jo.has("gm")?jo.getBoolean("gm"):false;
                n7jlog("GM:" + SDKWrapper.getInstance()._GM_);
            }catch(Exception ex)
            {

            }
        }
    }


    /**
     * Returns the first non-loopback address met while walking interfaces in enumeration order,
     * which may be IPv4 or IPv6. It gives null when none exists or a SocketException occurs.
     */
    public static String getIp()
    {
        try
        {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        }
        catch (SocketException ex) {
            n7jlog("error:" + ex.toString());
        }
        return null;
    }

    /**
     * Other active network types, such as ethernet, also fall through to 0.
     */
    public static int getNetInfo(){
        ConnectivityManager connectivityManager = (ConnectivityManager) SDKWrapper.getAppActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()) {
            int nType = networkInfo.getType();
            if (nType == ConnectivityManager.TYPE_WIFI) {
                // WIFI
                return 2;//1是手机，2是WIFI
            } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                // 移动网络
                return 1;
            }
        }
        return 0;//0是未连接状态
    }

    /**
     * A missing package makes getVersion return "0", so this yields 0 rather than throwing.
     */
    public static int getVersionCode()
    {
        return Integer.parseInt(getVersion(true));
    }

    /**
     * Drops the last dot segment: "1.4.2" gives "1.4", while "2" and ".5" are returned unchanged,
     * since p must be above 0.
     */
    public static String getVersionName()
    {
        String ret = getVersion(false);
        int p =ret.lastIndexOf('.');
        if(p>0)
        {
            return ret.substring(0,p);
        }
        return ret;
    }

    /**
     * True selects versionCode as text and false selects versionName; NameNotFoundException yields
     * "0".
     */
    public static String getVersion(boolean BuildVer){
        String ret = "0";

        Activity context =  SDKWrapper.getAppActivity();
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            if(BuildVer)
            {
                ret = ""+pi.versionCode;
            }else{
                ret = pi.versionName;
            }

        } catch (PackageManager.NameNotFoundException e) {
            ret = "0";
            e.printStackTrace();

        }
        return ret;
    }
    public static void onPayOK(Object obj){
        JLog.onPayOK(obj);
    }

    /**
     * The result comes from Locale.getDefault(), e.g. "US" for en_US.
     */
    public static String getCountry()
    {
        Activity context =  SDKWrapper.getAppActivity();
        Configuration config = context.getResources().getConfiguration();
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = config.getLocales().get(0);
        } else {
            locale = config.locale;
        }
        return Locale.getDefault().getCountry();
    }
    /**
     * Maps that country code to a number through DeviceIdUtil.CCodeToNumber.
     */
    public static int getRegion()
    {
        return DeviceIdUtil.CCodeToNumber(getCountry());
    }

    /**
     * Starts at 1; setLevel stores any int without checking it.
     */
    private static int user_lev = 1;
    public static void setLevel(int n){
        user_lev = n;
    }
    public static int getLevel(){
        return user_lev;
    }


    /**
     * Safe to call from any thread, because the launch is posted to the UI thread. The typed text
     * returns through onActivityResult under request code s_iActivityResultId, with the "default"
     * extra as the prefilled text.
     */
    public static void inputtxt(final String defaultText)
    {
        final AppActivity activity = getAppActivity();
        activity.runOnUiThread(new Runnable() {
                                   @Override
                                   public void run() {
                                       final Intent i = new Intent(activity, EnterActivity.class);
                                       i.putExtra("default", defaultText);
                                       activity.startActivityForResult(i, EnterActivity.s_iActivityResultId);
                                   }
                               }
        );

    }

    public static void thread_get(String domain,String qs)
    {
        N7Http.thread_get(domain,qs);
    }

    /**
     * Returns "{}" when there is no active network, else e.g.
     * {"typeName":"WIFI","isAvailable":true,"isConnected":true}.
     */
    public static String networkInfo()
    {
        String json = "{}";
        Activity context =  SDKWrapper.getAppActivity();
        ConnectivityManager manager =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active =manager.getActiveNetworkInfo();
        if(active!= null)
        {
            String typeName = active.getTypeName();
            boolean isAvailable = active.isAvailable();
            boolean isConnected = active.isConnected();
            try {

                JSONObject jsonObject=new JSONObject();
                jsonObject.put("typeName",typeName);
                jsonObject.put("isAvailable",isAvailable);
                jsonObject.put("isConnected",isConnected);
                json = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * The copy runs only from the permission callback, possibly after this method has returned; a
     * refusal is just logged.
     */
    public static void shotScreen(final String photoPath)
    {
        DeviceIdUtil.per_external_storage(SDKWrapper.getAppActivity(), new DeviceIdUtil.CheckPermissionListener() {
            @Override
            public void onPermissionOK() {
                n7jlog("per_external_storage::onPermissionOK");
                _shotScreen(photoPath);
            }

            @Override
            public void onPermissionFail(int code) {
                n7jlog("per_external_storage::onPermissionFail:"+code);
            }
        });
    }
    /**
     * Copies the file into the public Downloads folder as <current millis>.png and asks the media
     * scanner to index it only when copyFile returns 0. The source file is left in place.
     */
    private static void _shotScreen(final String photoPath) {
        n7jlog("RefreshPhoto:"+photoPath);
        File file = new File(photoPath);
        n7jlog("RefreshPhoto:"+Environment.getExternalStorageState());
        long tt = System.currentTimeMillis();
        String tempFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/"+tt+".png";
        int res = DeviceIdUtil.copyFile(file,tempFile);
        n7jlog("RefreshPhoto:" + res + " tempFile:" + tempFile);
        if(res == 0)
        {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(tempFile));
            intent.setData(uri);
            getAppActivity().sendBroadcast(intent);
        }

        n7jlog("RefreshPhoto:over");
    }
    /**
     * Arms chk_seal_exit by setting the counter to 0; s is only logged.
     */
    public static void seal(String s)
    {
        s_seal_rand = 0;
        n7jlog("SEAL:"+s);
    }
    /**
     * A negative value means disarmed, so chk_seal_exit returns at once.
     */
    private static int s_seal_rand = -1;
    /**
     * Once armed, each call compares a draw from DeviceIdUtil.nextInt(100) with the counter and
     * then raises it by one (post-increment). The first call compares against 0, the next against
     * 1, so exit with status 0 grows likelier with every call.
     */
    public static void chk_seal_exit()
    {
        if( s_seal_rand < 0)
        {
            return;
        }

        int r = DeviceIdUtil.nextInt(100);
        if(r < s_seal_rand++)
        {
            System.exit(0);
        }

    }
    /**
     * Returns the same value as getCountry and logs it.
     */
    public static String getLocal(String data){
        n7jlog("getCountryZipCode.getCountry--->>>" + Locale.getDefault().getCountry());
        return Locale.getDefault().getCountry();
    }


    /**
     * Returns 1 only for an exact package-name match in the installed list. A null or empty name,
     * an empty list or no match all give 0.
     */
    public static int checkAppInstall(String packageName){
        Context context = getAppActivity();
        if (packageName == null || packageName.isEmpty()) {
            return 0;

        }
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        if (packages == null || packages.isEmpty()) {
            return 0;
        }
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo tempPackage = packages.get(i);
            if (packageName.equals(tempPackage.packageName)) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Null text throws on trim; the toast is posted to the UI thread so this can be called from
     * any thread.
     */
    public static void copy(String text)
    {

        //获取剪贴板管理器：
        text = text.trim();
        ClipboardManager cm = (ClipboardManager) _context.getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本放到系统剪贴板里。
        cm.setText(text);

        getAppActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    Toast.makeText(_context, "replicated", Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    n7jlog("runOnGLThread: exception:" + e.toString());
                }
            }
        });
    }
    /**
     * Returns the trimmed clipboard text.
     */
    public static String past()
    {
        ClipboardManager cmb = (ClipboardManager) _context.getSystemService(Context.CLIPBOARD_SERVICE);
        // An empty clipboard gives no text at all.
        if (cmb.getText() == null) return "";

        n7log("past.string: " + cmb.getText().toString().trim());
        return cmb.getText().toString().trim();
    }

    /**
     * Schedules the app's launch intent with AlarmManager RTC 5 ms from now, then finishes the
     * activity and kills the process; the log line always prints 5.
     */
    public static void _doRestart(int Delayed) {
        Activity ctx = getAppActivity();
        n7log("Unity.restart " + 5);
        PendingIntent intent = PendingIntent.getActivity(ctx, 0,
                ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName()), 0);
        AlarmManager mgr = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 5, intent);
        ctx.finish();
        android.os.Process.killProcess(android.os.Process.myPid());

    }
    /**
     * Starts EnterActivity in a new task from _context and then kills the current process.
     */
    public static void dostarttt(String p)
    {
        n7log("Unity.restart " + p);
        Intent myIntent=new Intent(_context,com.unity3d.player.EnterActivity.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        _context.startActivity(myIntent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Only finishes the activity held in _context and kills the process; no relaunch is scheduled
     * here. _context must be an Activity for the cast.
     */
    public static void dorestart(String p) {
        Activity ctx = (Activity)(_context);
        n7log(" " + ctx.getPackageName());
        ctx.finish();
        android.os.Process.killProcess(android.os.Process.myPid());

    }

    /**
     * RestartService receives the package name and delay as extras and is started before the
     * process kills itself.
     */
    public static void restartA(long Delayed) {
        Intent intent = new Intent(_context,
                RestartService.class);
        intent.putExtra("PackageName", _context.getPackageName());//传递当前应用的包名路径
        intent.putExtra("Delayed", Delayed);    //传递延时的时间
        _context.startService(intent);//启动Service
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    /**
     * Relaunches the app 2000 ms after this process is killed, through RestartService.
     */
    public static void restartAPP(String p){
        restartA(2000);
    }
}
