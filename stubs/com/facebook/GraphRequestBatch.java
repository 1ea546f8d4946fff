// Stand-in for the Facebook SDK (a sign-in, share and analytics service, not rebuilt): only the
// members that the app calls.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GraphRequestBatch {
    public interface Callback {
        void onBatchCompleted(GraphRequestBatch batch);
    }

    private final List<GraphRequest> mRequests;
    private final List<Callback> mCallbacks = new ArrayList<Callback>();

    public GraphRequestBatch(GraphRequest... requests) {
        mRequests = Arrays.asList(requests);
    }

    public void addCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                for (GraphRequest r : mRequests) r.execute();
                for (Callback c : mCallbacks) c.onBatchCompleted(GraphRequestBatch.this);
            }
        });
    }
}
