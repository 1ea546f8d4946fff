// Stand-in for Firebase (analytics and messaging services, not rebuilt): only the members that the
// app calls.
package com.google.firebase.messaging;

import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

/** The topics this install is subscribed to; each change is written to the log. */
public class FirebaseMessaging {
    private static final FirebaseMessaging sInstance = new FirebaseMessaging();
    private final Set<String> mTopics = new LinkedHashSet<String>();

    public static FirebaseMessaging getInstance() {
        return sInstance;
    }

    public synchronized void subscribeToTopic(String topic) {
        mTopics.add(topic);
        Log.i("FirebaseMessaging", "topics " + mTopics);
    }

    public synchronized void unsubscribeFromTopic(String topic) {
        mTopics.remove(topic);
        Log.i("FirebaseMessaging", "topics " + mTopics);
    }
}
