// Stand-in for the Facebook SDK's Open Graph story (see com.facebook.StandInFacebook).
package com.facebook.share.model;

public class ShareOpenGraphContent {
    private final ShareOpenGraphAction action;

    private ShareOpenGraphContent(ShareOpenGraphAction action) {
        this.action = action;
    }

    public ShareOpenGraphAction getAction() {
        return action;
    }

    public static class Builder {
        private ShareOpenGraphAction action;

        /**
         * Ignored here, while the SDK's content keeps the preview property name.
         */
        public Builder setPreviewPropertyName(String previewPropertyName) {
            return this;
        }

        public Builder setAction(ShareOpenGraphAction action) {
            this.action = action;
            return this;
        }

        public ShareOpenGraphContent build() {
            return new ShareOpenGraphContent(action);
        }
    }
}
