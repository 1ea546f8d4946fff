// Stand-in for the Facebook SDK (a sign-in, share and analytics service, not rebuilt): only the
// members that the app calls.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

/**
 * The share screen is started for a result: OK with post_id is a success, an error extra an error,
 * a cancelled screen a cancel. The web share screen can always show.
 */
public class ShareDialog {
    public static final String ACTION_SHARE = "com.facebook.SHARE";
    public static final int REQUEST_CODE = 0xFB02;
    private final Activity mActivity;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManager.Impl) callbackManager).register(REQUEST_CODE, new CallbackManager.ResultHandler() {
            public void onResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (data == null || data.hasExtra("error")) {
                    callback.onError(new FacebookException(data == null ? "No share result." : data.getStringExtra("error")));
                } else {
                    callback.onSuccess(new Sharer.Result(data.getStringExtra("post_id")));
                }
            }
        });
    }

    public void show(Object content) {
        mActivity.startActivityForResult(new Intent(ACTION_SHARE).putExtra("content", content.toString()), REQUEST_CODE);
    }
}
