// Stand-in for the Facebook SDK (com.facebook.share.Sharer): the result type of a share. The stand-in
// service never produces one, since every share reports an error.
package com.facebook.share;

public interface Sharer {

    final class Result {
        private Result() {
        }
    }
}
