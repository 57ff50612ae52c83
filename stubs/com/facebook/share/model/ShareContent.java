// Stand-in for the Facebook SDK (com.facebook.share.model.ShareContent): base of the share models.
package com.facebook.share.model;

public abstract class ShareContent {
}
