package com.qualetia.android;

import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Each view moves through three maps. It is tracked from trackView until stopped. It is waiting
 * while a pre-draw listener watches for 50% visibility. It is polling while its visible time is
 * measured. A view is never waiting and polling at once. The default constructor uses weak-keyed
 * maps, so dropped views can be collected.
 */
class ViewabilityTracker {
    interface Listener {
        /**
         * The listener to be called when view is considered "viewed" - 50% in viewport for 1+ secs
         * 
         * @param view
         *            the view that is considered "viewed"
         */
        void onViewed(View view);
    }

    private final Map<View, Long> trackedViews;
    private final Map<View, ViewTreeObserver.OnPreDrawListener> waitingViews;
    private final Map<View, Long> pollingViews;
    private final Handler startHandler;
    private final Handler pollHandler;
    private final VisibilityChecker visibilityChecker;
    private final PollingRunnable pollingRunnable;
    private final Listener listener;

    ViewabilityTracker(Listener listener) {
        this(new VisibilityChecker(), new WeakHashMap<View, Long>(),
                new WeakHashMap<View, ViewTreeObserver.OnPreDrawListener>(), new WeakHashMap<View, Long>(), listener);
    }

    ViewabilityTracker(VisibilityChecker visibilityChecker, Map<View, Long> trackedViews,
            Map<View, ViewTreeObserver.OnPreDrawListener> waitingViews, Map<View, Long> pollingViews, Listener listener) {
        this.visibilityChecker = visibilityChecker;
        this.trackedViews = trackedViews;
        this.waitingViews = waitingViews;
        this.pollingViews = pollingViews;

        this.startHandler = new Handler();
        this.pollHandler = new Handler();
        this.pollingRunnable = new PollingRunnable();
        this.listener = listener;
    }

    void trackView(final View view) {
        // A repeat call for a tracked view is ignored and keeps its original entry.
        if (view == null || trackedViews.containsKey(view)) {
            return;
        }

        trackedViews.put(view, SystemClock.uptimeMillis());

        // The first visibility check runs later on the handler
        startHandler.post(new Runnable() {
            @Override
            public void run() {
                // Skips the check if the view was stopped or cleared before this post ran.
                if (!trackedViews.containsKey(view)) {
                    return;
                }

                if (!visibilityChecker.isMostlyVisible(view)) {
                    waitForVisibility(view);
                    return;
                }

                pollVisibleView(view);
            }
        });
    }

    /**
     * Waits on the View to be 50% in-viewport and moves it to polling upon a match
     * 
     * @param view
     *            the view to wait on
     */
    private void waitForVisibility(final View view) {
        // Leaving polling discards the start time, so the 1 second count restarts when the view
        // becomes visible again.
        removePolling(view);
        // A view tracked again before its first check ran is already waiting: its old listener goes.
        removeWaiting(view);

        // The listener is stored as the map value. If it held the view strongly, it would keep its
        // own weak key alive.
        final WeakReference<View> viewRef = new WeakReference<>(view);

        ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                final View view = viewRef.get();
                if (view == null) {
                    return true;
                }

                if (visibilityChecker.isMostlyVisible(view)) {
                    // pollVisibleView removes this listener through removeWaiting.
                    pollVisibleView(view);
                }

                return true;
            }
        };

        view.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        waitingViews.put(view, preDrawListener);
    }

    private void removeWaiting(final View view) {
        ViewTreeObserver.OnPreDrawListener listener = waitingViews.remove(view);
        if (listener != null) {
            view.getViewTreeObserver().removeOnPreDrawListener(listener);
        }
    }

    /**
     * Begins polling a visible View; the listener is called once it has stayed mostly visible
     * long enough.
     * 
     * @param view
     *            the view to poll
     */
    private void pollVisibleView(View view) {
        removeWaiting(view);

        // Start of the current unbroken visible stretch.
        pollingViews.put(view, SystemClock.uptimeMillis());

        scheduleNextPoll();
    }

    private void removePolling(View view) {
        pollingViews.remove(view);
    }

    private void scheduleNextPoll() {
        // Only begin polling if not actively polling
        if (pollHandler.hasMessages(0)) {
            return;
        }

        pollHandler.postDelayed(pollingRunnable, 200);
    }

    /**
     * Stops the given view from being tracked.
     * 
     * @param view
     *            The view to stop tracking
     */
    void stopTrackingView(View view) {
        trackedViews.remove(view);
        removeWaiting(view);
        removePolling(view);
    }

    void clearTracking() {
        // Copied because removeWaiting changes the map while iterating.
        ArrayList<View> waiting = new ArrayList<>(waitingViews.keySet());
        for (View view : waiting) {
            removeWaiting(view);
        }

        pollingViews.clear();
        pollHandler.removeMessages(0);

        trackedViews.clear();
        // Also drops first checks posted by trackView that have not run yet.
        startHandler.removeMessages(0);
    }

    private class PollingRunnable implements Runnable {
        @Override
        public void run() {
            // Copied because the loop moves views out of pollingViews.
            ArrayList<View> polling = new ArrayList<>(pollingViews.keySet());
            for (View view : polling) {
                if (!visibilityChecker.isMostlyVisible(view)) {
                    waitForVisibility(view);
                    continue;
                }

                long firstViewTime = pollingViews.get(view);
                // A view visible from 10000 ms passes at the first poll after 11000 ms, up to
                // about 200 ms late.
                if (visibilityChecker.hasRequiredTimeElapsed(firstViewTime)) {
                    listener.onViewed(view);
                    stopTrackingView(view);
                }
            }

            // If still polling, then need to schedule again
            if (!pollingViews.isEmpty()) {
                scheduleNextPoll();
            }
        }
    }

    static class VisibilityChecker {
        boolean hasRequiredTimeElapsed(long targetTimeStart) {
            // If the ad has not yet been visible for 1 second, then false
            long now = SystemClock.uptimeMillis();
            // Strictly greater, so exactly 1000 ms is not enough.
            return now - targetTimeStart > 1000;
        }

        /**
         * Determines if the ad is currently 50% in view of the user
         * 
         * @param view
         *            View to check
         * @return If 50%+ of the view is in the visible area
         */
        boolean isMostlyVisible(View view) {
            if (view == null) {
                return false;
            }

            if (view.getVisibility() != View.VISIBLE) {
                return false;
            }

            Rect currentViewRect = new Rect();
            // This is false when no part of the view is on screen.
            boolean visible = view.getGlobalVisibleRect(currentViewRect);
            if (!visible) {
                return false;
            }

            // Multiplied as long so large dimensions cannot overflow an int.
            long visibleArea = (long) currentViewRect.height() * currentViewRect.width();
            long totalArea = (long) view.getHeight() * view.getWidth();
            // Integer division rounds down. A 100 x 200 view needs 10000 visible pixels, and a 3 x
            // 3 view needs 4.
            long requiredArea = totalArea / 2;

            return visibleArea >= requiredArea;
        }
    }
}
