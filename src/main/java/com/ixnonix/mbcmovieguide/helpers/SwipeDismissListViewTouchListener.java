/*
 * Follows one touch gesture on a ListView from down to up. ACTION_DOWN finds the row under the
 * finger and starts a velocity tracker, ACTION_MOVE drags and fades that row once the sideways
 * distance passes the touch slop, and ACTION_UP or ACTION_CANCEL either animates the row out or
 * snaps it back. The paused flag is shared with the scroll listener from makeScrollListener, which
 * has to be registered on the same list for pausing to work. The per-gesture state is reset at the
 * end of every gesture that started a tracker.
 */
package com.ixnonix.mbcmovieguide.helpers;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Lets a row of a ListView be swiped sideways out of the list. A row dragged past half its width,
 * or flung, slides out and the callback hears its position; otherwise it slides back. Swiping is
 * paused while the list scrolls.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

	public interface OnDismissCallback {
		void onDismiss(ListView listView, int[] reverseSortedPositions);
	}

	private final ListView listView;
	private final OnDismissCallback callback;
	private final int slop;
	private final int minFlingVelocity;
	private final long animationTime;

	private float downX;
	private boolean swiping;
	private boolean paused;
	private int downPosition = ListView.INVALID_POSITION;
	private View downView;
	private VelocityTracker velocityTracker;

	public SwipeDismissListViewTouchListener(ListView listView, OnDismissCallback callback) {
		ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
		this.slop = vc.getScaledTouchSlop();
		// The platform minimum fling velocity times 16 is the speed, in pixels per second, that a
		// fling needs to dismiss a row without crossing half the width.
		this.minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
		// Duration of both the slide-out and the slide-back animations.
		this.animationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
		this.listView = listView;
		this.callback = callback;
	}

	public AbsListView.OnScrollListener makeScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a finger-driven scroll pauses swiping; the idle and fling states clear the
				// flag, so a swipe can start again after a fling.
				paused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		};
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				if (paused) return false;
				// DOWN returns false so the list still handles taps and scrolling. No tracker is
				// made when the touch lands outside any row, so the later MOVE and UP events of
				// that gesture are ignored.
				downPosition = listView.pointToPosition((int) event.getX(), (int) event.getY());
				if (downPosition != ListView.INVALID_POSITION) {
					// Child views are indexed from the first visible row, so the adapter position
					// is shifted by getFirstVisiblePosition.
					downView = listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
					downX = event.getRawX();
					velocityTracker = VelocityTracker.obtain();
					velocityTracker.addMovement(event);
				}
				return false;
			}
			case MotionEvent.ACTION_MOVE: {
				if (velocityTracker == null || paused) break;
				velocityTracker.addMovement(event);
				float deltaX = event.getRawX() - downX;
				// Once the drag passes the slop, swiping stays true for the rest of the gesture
				// even if the finger comes back, and the list is told not to take the events for
				// scrolling.
				if (Math.abs(deltaX) > slop) {
					swiping = true;
					listView.requestDisallowInterceptTouchEvent(true);
				}
				if (swiping) {
					downView.setTranslationX(deltaX);
					// Alpha falls in a straight line to 0 at half the list width. On a 1080-pixel
					// list, a 270-pixel drag gives 1 - 540/1080 = 0.5.
					downView.setAlpha(Math.max(0f, 1f - 2f * Math.abs(deltaX) / listView.getWidth()));
					return true;
				}
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				if (velocityTracker == null) break;
				float deltaX = event.getRawX() - downX;
				velocityTracker.addMovement(event);
				velocityTracker.computeCurrentVelocity(1000);
				float velocityX = velocityTracker.getXVelocity();
				// Only a real UP can dismiss. The row must be past half the width, or the fling
				// must be fast enough and point the same way as the drag, so a fast flick back
				// toward the start keeps the row.
				boolean dismiss = event.getActionMasked() == MotionEvent.ACTION_UP && swiping
						&& (Math.abs(deltaX) > listView.getWidth() / 2
						|| (Math.abs(velocityX) >= minFlingVelocity && (velocityX > 0) == (deltaX > 0)));
				final View row = downView;
				final int position = downPosition;
				if (dismiss) {
					row.animate().translationX(deltaX > 0 ? listView.getWidth() : -listView.getWidth()).alpha(0)
							.setDuration(animationTime).withEndAction(new Runnable() {
								@Override
								public void run() {
									// The row view is reset before the callback because the list
									// reuses it for another item. The callback gets a one-element
									// array with the position captured at touch down.
									row.setTranslationX(0);
									row.setAlpha(1);
									callback.onDismiss(listView, new int[] { position });
								}
							});
				} else if (swiping) {
					row.animate().translationX(0).alpha(1).setDuration(animationTime);
				}
				// Saved before swiping is cleared, so the event counts as consumed only when the
				// row was dragged.
				boolean consumed = swiping;
				velocityTracker.recycle();
				velocityTracker = null;
				downView = null;
				downPosition = ListView.INVALID_POSITION;
				swiping = false;
				if (consumed) return true;
				break;
			}
		}
		return false;
	}
}
