/*
 * A ScrollView that takes over a touch stream only when the drag is mostly vertical. The
 * constructor attaches a GestureDetector whose listener answers onScroll by comparing the two
 * distances, and interception needs both the superclass's decision and that answer.
 */
package com.belvarex.mbcmovieguide.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    public GestureDetector gestureDetector;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new VerticalScrollListener());
        setFadingEdgeLength(0);
    }

    // Return false if we're scrolling in the x direction
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Because of &&, the detector is fed an event only when the superclass would intercept it.
        // When the superclass says no, the detector is skipped.
        return super.onInterceptTouchEvent(event) && gestureDetector.onTouchEvent(event);
    }

    public class VerticalScrollListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Example: distanceX 12 and distanceY 5 gives false, so a mostly horizontal drag is
            // left to the child views.
            return Math.abs(distanceY) > Math.abs(distanceX);
        }
    }
}
