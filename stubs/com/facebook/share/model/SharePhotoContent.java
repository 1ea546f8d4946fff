// Stand-in for the Facebook SDK (a sign-in, share and analytics service, not rebuilt): only the
// members that the app calls.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public class SharePhotoContent {
    private final List<SharePhoto> mPhotos;

    private SharePhotoContent(List<SharePhoto> photos) {
        mPhotos = photos;
    }

    public String toString() {
        return mPhotos.toString();
    }

    public static class Builder {
        private final List<SharePhoto> mPhotos = new ArrayList<SharePhoto>();

        public Builder addPhoto(SharePhoto photo) { mPhotos.add(photo); return this; }
        public SharePhotoContent build() { return new SharePhotoContent(mPhotos); }
    }
}
