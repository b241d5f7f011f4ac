// Stand-in for the Facebook SDK's share API (see com.facebook.StandInFacebook): the story is kept
// for the signed-in user, and the callback hears it on the main thread.
package com.facebook.share;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.StandInFacebook;
import com.facebook.share.model.ShareOpenGraphContent;

public class ShareApi {
    public static void share(final ShareOpenGraphContent content, final FacebookCallback<Sharer.Result> callback) {
        final boolean signedIn = AccessToken.getCurrentAccessToken() != null;
        if (signedIn) StandInFacebook.stories.add(content);
        StandInFacebook.post(new Runnable() {
            @Override
            public void run() {
                if (signedIn) callback.onSuccess(new Sharer.Result());
                else callback.onError(new FacebookException("No access token"));
            }
        });
    }
}
