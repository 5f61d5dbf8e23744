/*
 * Tests a ViewabilityTracker built from a stub visibility check, three weak maps and a callback
 * that collects viewed views. A view is tracked, untracked, tracked again and untracked again
 * before it ever becomes visible. It then turns visible, gets a pre-draw and two seconds of looper
 * time, and must never be reported as viewed.
 */
package com.qualetia.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

@RunWith(RobolectricTestRunner.class)
public class ViewabilityTrackerTest {

    @Test
    public void aViewTrackedAgainBeforeItsFirstCheckIsNotViewedOnceStopped() {
        // A one-element array so the anonymous checker can read a flag the test changes later.
        final boolean[] visible = {false};
        ViewabilityTracker.VisibilityChecker checker = new ViewabilityTracker.VisibilityChecker() {
            @Override
            boolean isMostlyVisible(View view) {
                return visible[0];
            }
        };
        List<View> viewed = new ArrayList<>();
        ViewabilityTracker tracker = new ViewabilityTracker(checker, new WeakHashMap<View, Long>(),
                new WeakHashMap<View, ViewTreeObserver.OnPreDrawListener>(), new WeakHashMap<View, Long>(), viewed::add);
        View view = new View(RuntimeEnvironment.getApplication());

        tracker.trackView(view);
        tracker.stopTrackingView(view);
        tracker.trackView(view);
        // Runs whatever the second trackView posted to the main looper before tracking stops.
        shadowOf(Looper.getMainLooper()).idle();
        tracker.stopTrackingView(view);

        visible[0] = true;
        // The view is now mostly visible and a pre-draw is sent; any listener or timer left from
        // the earlier tracking would start counting here.
        view.getViewTreeObserver().dispatchOnPreDraw();
        // Two seconds of looper time lets any pending timer fire, so an empty list shows that none
        // was left behind.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, viewed.size());
    }
}
