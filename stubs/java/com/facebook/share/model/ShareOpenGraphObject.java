// Stand-in for the Facebook SDK's Open Graph object (see com.facebook.StandInFacebook).
package com.facebook.share.model;

import android.os.Bundle;

public class ShareOpenGraphObject {
    final Bundle values;

    private ShareOpenGraphObject(Bundle values) {
        this.values = values;
    }

    public static class Builder {
        private final Bundle values = new Bundle();

        public Builder putString(String key, String value) {
            values.putString(key, value);
            return this;
        }

        public ShareOpenGraphObject build() {
            // Shares the builder's bundle, which the SDK copies at build.
            return new ShareOpenGraphObject(values);
        }
    }
}
