// Stand-in for the Facebook SDK (a sign-in, share and analytics service, not rebuilt): only the
// members that the app calls.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
