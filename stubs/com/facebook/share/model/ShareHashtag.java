// Stand-in for the Facebook SDK (a sign-in, share and analytics service, not rebuilt): only the
// members that the app calls.
package com.facebook.share.model;

public class ShareHashtag {
    private final String mHashtag;

    private ShareHashtag(String hashtag) {
        mHashtag = hashtag;
    }

    public String getHashtag() { return mHashtag; }

    public static class Builder {
        private String mHashtag;

        public Builder setHashtag(String hashtag) { mHashtag = hashtag; return this; }
        public ShareHashtag build() { return new ShareHashtag(mHashtag); }
    }
}
