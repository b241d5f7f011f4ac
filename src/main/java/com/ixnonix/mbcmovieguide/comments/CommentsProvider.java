/*
 * Runs comment reads, posts and flags for a stream on new background threads through a
 * GigyaProvider, and relays the outcomes to one OnCommentsProviderListener. Each request starts
 * its own thread, and all three calls hand GigyaProvider the same gigyaListener. That listener
 * forwards received comments and successful posts, and turns post responses with a nonzero error
 * code, authentication requests and errors into onError. Listener calls may therefore arrive off
 * the calling thread.
 */
package com.ixnonix.mbcmovieguide.comments;

import android.app.Activity;

import com.ixnonix.mbcmovieguide.data.AGTComment;
import com.ixnonix.mbcmovieguide.data.AGTCommentsData;
import com.ixnonix.mbcmovieguide.helpers.GigyaProvider;

import java.util.ArrayList;
import java.util.Comparator;

public class CommentsProvider {

	GigyaProvider provider;
	Activity activity;
	OnCommentsProviderListener providerListener = null;

	public CommentsProvider(Activity _activity,
			OnCommentsProviderListener _commentProviderlistener) {
		activity = _activity;
		provider = new GigyaProvider(_activity);

		providerListener = _commentProviderlistener;
	}

	public void requestComments(final String streamId,
			final String categoryID, final int count, final String start) {
		// A null or empty stream id fails at once: onError runs synchronously on the caller's
		// thread and no request thread starts.
		if (streamId != null && streamId.length() > 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {

					provider.getComments(streamId, categoryID, count, start,
							gigyaListener);
				}
			}).start();

		} else {
			providerListener.onError();
		}
	}

	public void postComment(final String streamId, final String categoryId,
			final String text) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				provider.postComment(streamId, categoryId, text, gigyaListener);
			}
		}).start();
	}

	public void flagComment(final String streamId, final String categoryId,
			final String commentID) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				provider.flagComment(streamId, categoryId, commentID,
						gigyaListener);

			}
		}).start();
	}

	private OnGigyaCommentsListener gigyaListener = new OnGigyaCommentsListener() {

		@Override
		public void onCommentsReceived(String streamId,
				ArrayList<AGTComment> comments, AGTCommentsData commentsData) {

			if (providerListener != null) {
				providerListener.onCommentsReceived(streamId, comments,
						commentsData);
			}
		}

		@Override
		public void onCommentPostResponse(String streamId, AGTComment comment,
				int errCode, String errMsg) {
			if (providerListener != null) {
				// Zero means success; any other code, whatever errMsg says, is reported as a plain
				// onError.
				if (errCode != 0) {

					providerListener.onError();
				} else {
					providerListener.onCommentPosted(streamId, comment);
				}
			}

		}

		@Override
		public void onAuthenticationNeeded() {
			// An authentication request is not surfaced separately; callers see it as onError.
			providerListener.onError();
		}

		@Override
		public void onError() {
			providerListener.onError();
		}

	};

	// Orders comments newest first by timestamp
	static public class CommentDateComparator implements Comparator<AGTComment> {
		/**
		 * Compares the timestamp strings lexicographically with the arguments swapped, so the
		 * larger string sorts first; if either timestamp is null the exception is swallowed and
		 * the pair counts as equal.
		 */
		public int compare(AGTComment left, AGTComment right) {

			int res = 0;
			try {

				String l = left.getTimestamp();
				String r = right.getTimestamp();

				res = r.compareTo(l);
			} catch (Exception e) {
			}
			return res;
		}
	}

}
