/*
 * A SwipeRefreshLayout that gives up a gesture once the finger has moved sideways past the system
 * touch slop, so horizontal drags reach child views. The down event records the start X that each
 * later move event is compared against.
 */
package com.belvarex.mbcmovieguide.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import android.support.v4.widget.SwipeRefreshLayout;

public class CustomSwipeToRefresh extends SwipeRefreshLayout {

    public float initialTouchX;
    public int touchSlop;

    public CustomSwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The slop comes from ViewConfiguration scaled for this screen's density, so its pixel
        // value differs between devices.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialTouchX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: slop 16, start X 100, move to X 120 gives 20 > 16, so this move is not
                // intercepted. Vertical movement alone never passes this check.
                if (Math.abs(event.getX() - initialTouchX) > touchSlop) return false;
                break;
        }
        return super.onInterceptTouchEvent(event);
    }
}
