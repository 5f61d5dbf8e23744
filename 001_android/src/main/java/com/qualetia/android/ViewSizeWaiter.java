package com.qualetia.android;

import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * Listens to a {@link View} being measured/laid out and possibly having a size larger than zero.
 * 
 * @param <T>
 *            the type of the View
 */
class ViewSizeWaiter<T extends View> {
    /**
     * Listener for when the View has a size > 0 or after the View is detached.
     * 
     * @param <T>
     *            the type of the View
     */
    interface SizeListener<T> {
        /**
         * A callback for when the View has a size greater than zero. Will only be called once.
         */
        void onHasSize(T view);

        /**
         * A callback for when the View is pre-drawn with a size or has been garbage collected.
         */
        void onFinished();
    }

    /**
     * Held weakly so that waiting for a size never keeps the view alive.
     */
    private final WeakReference<T> viewRef;

    /**
     * Constructor for ViewSizeWaiter
     * 
     * @param view
     *            the view to wait for a size on
     */
    ViewSizeWaiter(T view) {
        Preconditions.checkNotNull(view);
        this.viewRef = new WeakReference<>(view);
    }

    /**
     * Sets the listener to be called when the View is pre-drawn with a size or is gone.
     * 
     * @param listener the listener for when the view has come into existence or died
     */
    void setListener(final SizeListener<T> listener) {
        final T view = viewRef.get();
        // The view is already collected, so there will be no size callback, only onFinished.
        if (view == null) {
            listener.onFinished();
            return;
        }
        
        // The listener stays registered across frames until the view has a size. Each draw before
        // then rechecks it.
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                final T sizedView = viewRef.get();

                // View has disappeared. End this.
                // Return true so we don't destroy an in-progress render.
                if (sizedView == null) {
                    listener.onFinished();
                    return true;
                }

                final ViewTreeObserver treeObserver = sizedView.getViewTreeObserver();
                // Returning true lets the unsized frame draw and keeps waiting for a later
                // pre-draw.
                if (!treeObserver.isAlive() || !hasSize(sizedView)) {
                    return true;
                }

                // Removed before calling back, so onHasSize runs at most once per registered
                // listener.
                sizedView.getViewTreeObserver().removeOnPreDrawListener(this);

                listener.onHasSize(sizedView);
                listener.onFinished();

                return true;
            }
        });
    }

    private boolean hasSize(View view) {
        // Both dimensions must be above zero: text and images are fitted to the width and height.
        return view.getWidth() > 0 && view.getHeight() > 0;
    }
}
