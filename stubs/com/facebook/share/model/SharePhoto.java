// Stand-in for the Facebook SDK (a sign-in, share and analytics service, not rebuilt): only the
// members that the app calls.
package com.facebook.share.model;

import android.graphics.Bitmap;

public class SharePhoto {
    private final Bitmap mBitmap;

    private SharePhoto(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public String toString() {
        return "photo " + mBitmap.getWidth() + "x" + mBitmap.getHeight();
    }

    public static class Builder {
        private Bitmap mBitmap;

        public Builder setBitmap(Bitmap bitmap) { mBitmap = bitmap; return this; }
        public SharePhoto build() { return new SharePhoto(mBitmap); }
    }
}
