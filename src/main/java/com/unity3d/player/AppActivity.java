/*
 * Hosts the game and relays the platform to the SDKWrapper singleton. onCreate initialises the
 * wrapper with this activity, and each later lifecycle, result, permission and back-press callback
 * is passed on to it. Messages posted through sendMessage from any thread land on one main-looper
 * Handler. That Handler hands each script reply to ScriptBridge and, once the script reports
 * ready, replays the launch intent's extras.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import script.ScriptBridge;

/**
 * The game's activity: starts SDKWrapper, forwards the lifecycle to it, and hands replies
 * (message 1001) to the script side on the main thread.
 */
public class AppActivity extends Activity {
    /**
     * Bound to the main looper rather than the creating thread's looper, so messages sent from
     * worker threads are still handled on the UI thread; any what other than 1001 or 1002 is
     * dropped.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001) {
                // getData creates an empty Bundle when the message has none, so a 1001 without
                // data reaches ScriptBridge with a null key and value instead of throwing.
                ScriptBridge.call(msg.getData().getString("key"), msg.getData().getString("value"));
            } else if (msg.what == 1002) {
                // The script is up: hand it what the launch intent carried (a tapped notification).
                for (String name : new String[]{"localPush", "param"}) {
                    // An extra that is absent is skipped, so a plain launch from the home screen
                    // sends the script nothing.
                    String value = getIntent().getStringExtra(name);
                    if (value != null) SDKWrapper.n7calltojs(name, value);
                }
            }
        }
    };

    public void sendMessage(Message msg) {
        // The message is queued, not run: even on the main thread it is handled on a later loop
        // pass, which is why the tests idle the looper before checking replies.
        handler.sendMessage(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The wrapper gets the activity only after the platform's own setup, so SDK code can use
        // it as a context from here on.
        SDKWrapper.getInstance().init(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKWrapper.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKWrapper.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKWrapper.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.getInstance().onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.getInstance().onRestart(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapper.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onDestroy() {
        // The only callback that tells the wrapper before super runs, so the wrapper still sees a
        // live activity while it tears down.
        SDKWrapper.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDKWrapper.getInstance().onConfigurationChanged(this, newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SDKWrapper.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        SDKWrapper.getInstance().onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKWrapper.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDKWrapper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // The wrapper hears the back press before super finishes the activity.
        SDKWrapper.getInstance().onBackPressed();
        super.onBackPressed();
    }
}
