// Stand-in for Firebase (analytics and messaging services, not rebuilt): only the members that the
// app calls.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/** Events are written to the log under the tag FirebaseAnalytics. */
public class FirebaseAnalytics {
    public static class Event {
        public static final String TUTORIAL_COMPLETE = "tutorial_complete";
        public static final String ECOMMERCE_PURCHASE = "ecommerce_purchase";
    }

    public static class Param {
        public static final String CURRENCY = "currency";
        public static final String PRICE = "price";
    }

    private static FirebaseAnalytics sInstance;

    public static FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) sInstance = new FirebaseAnalytics();
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", name + " " + params);
    }
}
