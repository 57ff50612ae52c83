// Stand-in for the Facebook SDK (com.facebook.share.ShareApi): direct posting is not available, so
// every share reports an error to its callback (a null callback is skipped, as in the SDK).
package com.facebook.share;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareContent;

public final class ShareApi {

    private ShareApi() {
    }

    public static void share(ShareContent shareContent, FacebookCallback<Sharer.Result> callback) {
        if (callback != null) {
            callback.onError(new FacebookException("Sharing is not available"));
        }
    }
}
