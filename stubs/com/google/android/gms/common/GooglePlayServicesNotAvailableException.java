// Stand-in for Google Play services (sign-in, ad id and availability services, not rebuilt): only
// the members that the app calls. Play services count as present only where the package
// com.google.android.gms is installed.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available: " + errorCode);
    }
}
