// Stand-in for the Facebook SDK (a sign-in, share and analytics service, not rebuilt): only the
// members that the app calls.
package com.facebook;

import java.util.List;
import java.util.UUID;

/** The signed-in user's token, with the user's friends; the current one is set by a successful login. */
public class AccessToken {
    private static AccessToken sCurrent;
    private final String mToken;
    private final String mUserId;
    final String mUserName;
    final List<String> mFriends;

    public AccessToken(String userId, String userName, List<String> friends) {
        mToken = "EAA" + UUID.randomUUID().toString().replace("-", "");
        mUserId = userId;
        mUserName = userName;
        mFriends = friends;
    }

    public static AccessToken getCurrentAccessToken() { return sCurrent; }
    public static void setCurrentAccessToken(AccessToken token) { sCurrent = token; }
    public String getToken() { return mToken; }
    public String getUserId() { return mUserId; }

    public String toString() {
        return "{AccessToken token:" + mToken + " userId:" + mUserId + "}";
    }
}
