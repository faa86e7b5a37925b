/* Stand-in for the Facebook SDK (its sign-in and share services are not rebuilt here). */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Login starts the stand-in's login screen for a result. RESULT_OK with "user_id" (and "name")
 * makes the token at once and the profile on the next main-loop turn; an "error" extra fails;
 * RESULT_CANCELED cancels.
 */
public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.stub.LOGIN";
    public static final int REQUEST_CODE = 64206;
    private static LoginManager instance;
    private LoginBehavior behavior;

    public static LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    /**
     * Only stored: the login intent ignores it, while in the real SDK it picks how login is shown.
     */
    public void setLoginBehavior(LoginBehavior behavior) {
        this.behavior = behavior;
    }

    public void registerCallback(CallbackManager manager, final FacebookCallback<LoginResult> callback) {
        manager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            String error = data == null ? null : data.getStringExtra("error");
            if (error != null) {
                callback.onError(new FacebookException(error));
            } else if (resultCode == Activity.RESULT_OK) {
                // RESULT_OK without a "user_id" extra still calls onSuccess, with a null token and
                // no profile change, while the real SDK's success always carries a token.
                final String uid = data == null ? null : data.getStringExtra("user_id");
                AccessToken token = uid == null ? null : new AccessToken(uid);
                if (token != null) {
                    AccessToken.setCurrentAccessToken(token);
                    final String name = data.getStringExtra("name");
                    new Handler(Looper.getMainLooper()).post(() -> Profile.setCurrentProfile(new Profile(uid, name)));
                }
                callback.onSuccess(new LoginResult(token));
            } else {
                callback.onCancel();
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
