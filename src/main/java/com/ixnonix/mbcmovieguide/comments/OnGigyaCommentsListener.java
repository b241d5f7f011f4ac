/*
 * Callback set passed to GigyaProvider calls; CommentsProvider's implementation maps post error
 * codes and authentication requests onto its own listener's onError.
 */
package com.ixnonix.mbcmovieguide.comments;

import com.ixnonix.mbcmovieguide.data.AGTComment;
import com.ixnonix.mbcmovieguide.data.AGTCommentsData;

import java.util.ArrayList;

public interface OnGigyaCommentsListener {

	void onCommentsReceived(String streamId, ArrayList<AGTComment> comments,
			AGTCommentsData commentsData);

	void onCommentPostResponse(String streamId, AGTComment comment, int errorCode,
			String errorThrown);

	void onAuthenticationNeeded();

	void onError();
}
