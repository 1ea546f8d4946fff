// Stand-in for Google Play services (sign-in, ad id and availability services, not rebuilt): only
// the members that the app calls. Play services count as present only where the package
// com.google.android.gms is installed.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
