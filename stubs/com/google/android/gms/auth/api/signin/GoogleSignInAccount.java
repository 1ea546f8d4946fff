// Stand-in for Google Play services (sign-in, ad id and availability services, not rebuilt): only
// the members that the app calls. Play services count as present only where the package
// com.google.android.gms is installed.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String mId;
    private final String mDisplayName;

    GoogleSignInAccount(String id, String displayName) {
        mId = id;
        mDisplayName = displayName;
    }

    public String getId() { return mId; }
    public String getDisplayName() { return mDisplayName; }
}
