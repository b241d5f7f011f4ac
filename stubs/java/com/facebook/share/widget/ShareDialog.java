// Stand-in for the Facebook SDK's share dialog (see com.facebook.StandInFacebook): the link is
// shared at once, with no screen to confirm it.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.StandInFacebook;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public ShareDialog(Activity activity) {
    }

    public void show(ShareLinkContent content) {
        StandInFacebook.links.add(content);
    }
}
