// Stand-in for the Facebook SDK's Open Graph action (see com.facebook.StandInFacebook).
package com.facebook.share.model;

import android.os.Bundle;

public class ShareOpenGraphAction {
    private final String actionType;
    private final Bundle values;

    private ShareOpenGraphAction(String actionType, Bundle values) {
        this.actionType = actionType;
        this.values = values;
    }

    public String getActionType() {
        return actionType;
    }

    public String getString(String key) {
        return values.getString(key);
    }

    public static class Builder {
        private String actionType;
        private final Bundle values = new Bundle();

        public Builder setActionType(String actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder putString(String key, String value) {
            values.putString(key, value);
            return this;
        }

        public Builder putObject(String key, ShareOpenGraphObject object) {
            values.putBundle(key, object.values);
            return this;
        }

        public ShareOpenGraphAction build() {
            // The builder's bundle is handed over uncopied, where the SDK copies it. Puts made
            // after build therefore change the built action too.
            return new ShareOpenGraphAction(actionType, values);
        }
    }
}
