// Stand-in for the Facebook SDK (a sign-in, share and analytics service, not rebuilt): only the
// members that the app calls.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Login starts the sign-in screen for a result; the returned intent names the user (user_id,
 * user_name, and friends: a string list of id:name entries) or an error, and a cancelled screen is
 * a cancel.
 */
public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_USER_NAME = "user_name";
    public static final String EXTRA_FRIENDS = "friends";
    public static final String EXTRA_ERROR = "error";
    public static final int REQUEST_CODE = 0xFB01;
    private static LoginManager sInstance;
    private Set<String> mRequested = new LinkedHashSet<String>();

    public static LoginManager getInstance() {
        if (sInstance == null) sInstance = new LoginManager();
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).register(REQUEST_CODE, new CallbackManager.ResultHandler() {
            public void onResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (data == null || data.getStringExtra(EXTRA_USER_ID) == null) {
                    String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
                    callback.onError(new FacebookException(error != null ? error : "Login returned no user."));
                } else {
                    AccessToken token = new AccessToken(data.getStringExtra(EXTRA_USER_ID), data.getStringExtra(EXTRA_USER_NAME),
                            data.getStringArrayListExtra(EXTRA_FRIENDS));
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token, mRequested, new HashSet<String>()));
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        mRequested = new LinkedHashSet<String>(permissions);
        activity.startActivityForResult(new Intent(ACTION_LOGIN)
                .putExtra("permissions", permissions.toArray(new String[0])), REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
