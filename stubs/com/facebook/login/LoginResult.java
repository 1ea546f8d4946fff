// Stand-in for the Facebook SDK (a sign-in, share and analytics service, not rebuilt): only the
// members that the app calls.
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

public class LoginResult {
    private final AccessToken mToken;
    private final Set<String> mGranted;
    private final Set<String> mDenied;

    LoginResult(AccessToken token, Set<String> granted, Set<String> denied) {
        mToken = token;
        mGranted = granted;
        mDenied = denied;
    }

    public AccessToken getAccessToken() { return mToken; }
    public Set<String> getRecentlyGrantedPermissions() { return mGranted; }
    public Set<String> getRecentlyDeniedPermissions() { return mDenied; }
}
