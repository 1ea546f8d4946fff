/*
 * Forwards each received broadcast to the listener given at construction and ignores the intent's
 * contents. ACTION is the action string a caller would register it for.
 */
package org.norbeto.plugin.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the store's broadcast that purchases were updated outside the app.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";
    private final IabBroadcastListener mListener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null listener the receiver does nothing.
        if (mListener != null) {
            mListener.receivedBroadcast();
        }
    }
}
