// Stand-in for the Facebook SDK's com.facebook.share.Sharer (facebook-share): the outcome of a share.
package com.facebook.share;

public interface Sharer {

    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }
    }
}
