// Stand-in for the Facebook SDK (a sign-in, share and analytics service, not rebuilt): only the
// members that the app calls.
package com.facebook.share.model;

public class GameRequestContent {
    private final String mTitle;
    private final String mMessage;

    private GameRequestContent(String title, String message) {
        mTitle = title;
        mMessage = message;
    }

    public String getTitle() { return mTitle; }
    public String getMessage() { return mMessage; }

    public static class Builder {
        private String mTitle;
        private String mMessage;

        public Builder setTitle(String title) { mTitle = title; return this; }
        public Builder setMessage(String message) { mMessage = message; return this; }
        public GameRequestContent build() { return new GameRequestContent(mTitle, mMessage); }
    }
}
