// Stand-in for the Facebook SDK (a sign-in, share and analytics service, not rebuilt): only the
// members that the app calls.
package com.facebook.share;

public interface Sharer {
    class Result {
        private final String mPostId;

        public Result(String postId) {
            mPostId = postId;
        }

        public String getPostId() { return mPostId; }
    }
}
