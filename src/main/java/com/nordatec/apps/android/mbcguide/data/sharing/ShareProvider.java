package com.nordatec.apps.android.mbcguide.data.sharing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

/**
 * Shares a program from the activity it is set up with: on Facebook through the SDK's share
 * dialog, on Twitter through a tweet intent.
 */
public class ShareProvider {
	private static ShareProvider instance;
	Activity activity;
	CallbackManager callbackManager;

	public static ShareProvider getInstance() {
		if (instance == null)
			instance = new ShareProvider();
		return instance;
	}

	public void setupActivity(Activity activity, Bundle savedInstanceState) {
		this.activity = activity;
		callbackManager = CallbackManager.Factory.create();
	}

	public void shareViaFacebook(String title, String description, String link) {
		ShareLinkContent content = new ShareLinkContent.Builder()
				.setContentTitle(title)
				.setContentDescription(description)
				.setContentUrl(Uri.parse(link))
				.build();
		new ShareDialog(activity).show(content);
	}

	public void shareViaTwitter(String message, String link) {
		Uri tweet = Uri.parse("https://twitter.com/intent/tweet").buildUpon()
				.appendQueryParameter("text", message)
				.appendQueryParameter("url", link)
				.build();
		activity.startActivity(new Intent(Intent.ACTION_VIEW, tweet));
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	// The Facebook SDK 4 share dialog keeps no state of its own across the activity's life.
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}
}
