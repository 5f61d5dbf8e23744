/*
 * Robolectric test of the video ad activity. Started without a video URL, the activity finishes at
 * once. Started with one, it holds a VideoView set to that path and playing, as the first child of
 * the content's first child. It finishes when the video's completion listener fires.
 */
package com.qualetia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class NamoAdActivityTest {

    /** The video plays full screen and the player closes when it ends, or at once without one. */
    @Test
    public void playsTheVideoAndClosesWhenItEnds() {
        // create() alone, with no VIDEO_URL extra, is enough for the activity to finish itself.
        assertTrue(Robolectric.buildActivity(NamoAdActivity.class).create().get().isFinishing());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NamoAdActivity.class)
                .putExtra(NamoAdActivity.VIDEO_URL, "http://127.0.0.1:9/video.mp4");
        NamoAdActivity activity = Robolectric.buildActivity(NamoAdActivity.class, intent).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Relies on the view tree shape: a group as the content's first child, holding the
        // VideoView as its own first child; another shape breaks these casts.
        VideoView video = (VideoView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals("http://127.0.0.1:9/video.mp4", shadow.getVideoPath());
        // START is the state the shadow records once start() has been called.
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        assertFalse(activity.isFinishing());

        // Calling the registered listener directly plays the part of playback ending; the
        // activity's handler copes with a null MediaPlayer.
        shadow.getOnCompletionListener().onCompletion(null);
        assertTrue(activity.isFinishing());
    }
}
