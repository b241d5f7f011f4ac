/*
 * Callback set that CommentsProvider uses to hand comment pages, a posted comment, or any failure
 * back to its caller.
 */
package com.ixnonix.mbcmovieguide.comments;

import com.ixnonix.mbcmovieguide.data.AGTComment;
import com.ixnonix.mbcmovieguide.data.AGTCommentsData;

import java.util.ArrayList;

public interface OnCommentsProviderListener {

	void onCommentsReceived(String streamId, ArrayList<AGTComment> comments,
			AGTCommentsData commentsData);

	void onCommentPosted(String streamId, AGTComment comment);

	void onError();
}
