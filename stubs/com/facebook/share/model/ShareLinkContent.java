// Stand-in for the Facebook SDK (a sign-in, share and analytics service, not rebuilt): only the
// members that the app calls.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {
    private final ShareHashtag mHashtag;
    private final Uri mUrl;
    private final String mQuote;

    private ShareLinkContent(ShareHashtag hashtag, Uri url, String quote) {
        mHashtag = hashtag;
        mUrl = url;
        mQuote = quote;
    }

    public String toString() {
        return "link " + mUrl + " " + (mHashtag == null ? "" : mHashtag.getHashtag()) + " " + mQuote;
    }

    public static class Builder {
        private ShareHashtag mHashtag;
        private Uri mUrl;
        private String mQuote;

        public Builder setShareHashtag(ShareHashtag hashtag) { mHashtag = hashtag; return this; }
        public Builder setContentUrl(Uri url) { mUrl = url; return this; }
        public Builder setQuote(String quote) { mQuote = quote; return this; }
        public ShareLinkContent build() { return new ShareLinkContent(mHashtag, mUrl, mQuote); }
    }
}
