// Stand-in for the Facebook SDK (com.facebook.share.model.ShareOpenGraphContent): an Open Graph action
// to share, with the property shown as its preview.
package com.facebook.share.model;

public final class ShareOpenGraphContent extends ShareContent {

    private final String previewPropertyName;
    private final ShareOpenGraphAction action;

    ShareOpenGraphContent(Builder builder) {
        previewPropertyName = builder.previewPropertyName;
        action = builder.action;
    }

    public static final class Builder {
        private String previewPropertyName;
        private ShareOpenGraphAction action;

        public Builder setPreviewPropertyName(String previewPropertyName) {
            this.previewPropertyName = previewPropertyName;
            return this;
        }

        public Builder setAction(ShareOpenGraphAction action) {
            this.action = action;
            return this;
        }

        public ShareOpenGraphContent build() {
            return new ShareOpenGraphContent(this);
        }
    }
}
