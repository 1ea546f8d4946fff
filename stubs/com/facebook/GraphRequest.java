// Stand-in for the Facebook SDK (a sign-in, share and analytics service, not rebuilt): only the
// members that the app calls.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Graph requests answered from the signed-in user: the me request gives the user's id and name, the
 * friends request the friends that the login gave (id, name, profile link); a token that is not
 * the current one gets an error, and then no object or list.
 */
public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken mToken;
    private final GraphJSONObjectCallback mObjectCallback;
    private final GraphJSONArrayCallback mArrayCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback objectCallback, GraphJSONArrayCallback arrayCallback) {
        mToken = token;
        mObjectCallback = objectCallback;
        mArrayCallback = arrayCallback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback, null);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken token, GraphJSONArrayCallback callback) {
        return new GraphRequest(token, null, callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    void execute() {
        FacebookRequestError error = null;
        JSONObject me = null;
        JSONArray friends = new JSONArray();
        if (mToken == null || mToken != AccessToken.getCurrentAccessToken()) {
            error = new FacebookRequestError(190, "Invalid OAuth access token.");
        } else {
            me = new JSONObject();
            try {
                me.put("id", mToken.getUserId()).put("name", mToken.mUserName);
                if (mToken.mFriends != null) for (String friend : mToken.mFriends) {
                    String[] idName = friend.split(":", 2);
                    friends.put(new JSONObject().put("id", idName[0]).put("name", idName.length > 1 ? idName[1] : "")
                            .put("link", "https://www.facebook.com/profile.php?id=" + idName[0]));
                }
            } catch (Exception e) {
                error = new FacebookRequestError(-1, e.toString());
            }
        }
        GraphResponse response = new GraphResponse(error);
        if (mObjectCallback != null) mObjectCallback.onCompleted(error == null ? me : null, response);
        if (mArrayCallback != null) mArrayCallback.onCompleted(error == null ? friends : null, response);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                execute();
            }
        });
    }
}
