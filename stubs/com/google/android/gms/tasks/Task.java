// Stand-in for Google Play services (sign-in, ad id and availability services, not rebuilt): only
// the members that the app calls. Play services count as present only where the package
// com.google.android.gms is installed.
package com.google.android.gms.tasks;

import android.app.Activity;

/** A completed task: a result or an exception. */
public class Task<T> {
    private final T mResult;
    private final Exception mException;

    public Task(T result, Exception exception) {
        mResult = result;
        mException = exception;
    }

    public boolean isSuccessful() { return mException == null; }
    public Exception getException() { return mException; }

    public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
        if (mException != null) {
            if (exceptionType.isInstance(mException)) throw exceptionType.cast(mException);
            throw new IllegalStateException(mException);
        }
        return mResult;
    }

    public Task<T> addOnCompleteListener(Activity activity, final OnCompleteListener<T> listener) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }
}
