/*
 * Turns touches on a row into a one-shot horizontal swipe callback. The touch listener feeds every
 * event to a GestureDetector. While a swipe is pending or done, it also asks the parent not to
 * intercept, so a scrolling list does not take over the drag. onDown starts a pending swipe, and a
 * tap or a mostly vertical drag ends it. A drag past the horizontal threshold fires the listener
 * once, and isSwiped stays set until cancelSwipe is called.
 */
package com.qualetia.android.demos.baconreader;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeDetector {

    private final GestureDetector gestureDetector;
    private boolean isPendingSwipe = false;
    private boolean isSwiped = false;
    private SwipeListener swipeListener;
    private float pointerDownX;
    private float pointerDownY;

    public interface SwipeListener {
        void onSwipe();
    }

    public SwipeDetector(View rootView) {
        gestureDetector = new GestureDetector(gestureListener);
        rootView.setOnTouchListener(touchListener);
    }

    public void setSwipeListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    public void cancelSwipe() {
        isPendingSwipe = false;
        isSwiped = false;
    }

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Evaluated before the gesture detector sees this event, so it reflects the state left
            // by earlier events.
            view.getParent().requestDisallowInterceptTouchEvent(isPendingSwipe || isSwiped);
            return gestureDetector.onTouchEvent(event);
        }

    };

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent event) {
            isPendingSwipe = true;
            pointerDownX = event.getX();
            pointerDownY = event.getY();
            // Returning true claims the gesture so that its later events reach this detector.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            isPendingSwipe = false;
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            if (!isPendingSwipe || isSwiped) {
                return false;
            }

            float dx = Math.abs(e2.getX() - pointerDownX);
            float dy = Math.abs(e2.getY() - pointerDownY);
            // Example: moving 30 down and 10 sideways counts as vertical, so the pending swipe is
            // dropped and the parent may scroll.
            if (dy > 20 && dy > dx) {
                isPendingSwipe = false;
                return false;
            }

            // Example: a press at x=100 dragged to x=160 with little vertical movement gives
            // dx=60, which fires the swipe.
            if (dx > 50) {
                isPendingSwipe = false;
                handleSwipe();
                return false;
            }

            return true;
        }

    };

    private void handleSwipe() {
        isSwiped = true;
        if (swipeListener != null) {
            swipeListener.onSwipe();
        }
    }

}
