// Stand-in for the Facebook SDK's shared link (see com.facebook.StandInFacebook).
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {
    private final String contentTitle;

    private ShareLinkContent(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public static class Builder {
        private String contentTitle;

        public Builder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        /**
         * The description and URL are dropped here, while the SDK's link content keeps both.
         */
        public Builder setContentDescription(String contentDescription) {
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(contentTitle);
        }
    }
}
