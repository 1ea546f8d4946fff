// Stand-in for Firebase (analytics and messaging services, not rebuilt): only the members that the
// app calls.
package com.google.firebase.iid;

import java.util.UUID;

/** This install's push token, made at its first request. */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();
    private String mToken;

    public static FirebaseInstanceId getInstance() {
        return sInstance;
    }

    public synchronized String getToken() {
        if (mToken == null) mToken = UUID.randomUUID().toString().replace("-", "");
        return mToken;
    }
}
