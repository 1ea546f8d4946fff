// Stand-in for the Facebook SDK (a sign-in, share and analytics service, not rebuilt): only the
// members that the app calls.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

/** App events are written to the log under the tag AppEventsLogger. */
public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        Log.i(TAG, eventName);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i(TAG, eventName + " " + parameters);
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
        Log.i(TAG, "fb_mobile_purchase " + amount + " " + currency.getCurrencyCode());
    }
}
