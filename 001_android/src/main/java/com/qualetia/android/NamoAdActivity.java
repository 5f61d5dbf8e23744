/*
 * Plays a video full screen from the URL in the VIDEO_URL intent extra, and closes when playback
 * completes or when the extra is missing or empty. The playback position is saved on pause and on
 * stop. onResume restores it by setting the path again, seeking, then starting.
 */
package com.qualetia.android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Window;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

public class NamoAdActivity extends Activity {

    /**
     * Intent extra key under which callers put the video URL string.
     */
    public static final String VIDEO_URL = "videoUrl";

    private VideoView videoView;
    private String videoUrl;
    /**
     * Playback offset in milliseconds, from VideoView.getCurrentPosition. It starts at 0, so the
     * first resume plays from the beginning.
     */
    private int currentPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        videoUrl = intent.getStringExtra(VIDEO_URL);
        if (videoUrl != null && !videoUrl.equals("")) {
            // Must run before setContentView, which is why it comes before the layout is built.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            RelativeLayout parentView = new RelativeLayout(this);
            parentView.setBackgroundColor(getResources().getColor(android.R.color.black));
            RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            videoView = new VideoView(this);

            RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            MediaController mediaController = new MediaController(this);

            videoView.setLayoutParams(videoParams);
            videoView.setMediaController(mediaController);
            // Finishing on completion returns to the caller without any further user action.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    NamoAdActivity.this.finish();
                }
            });

            parentView.addView(videoView);
            setContentView(parentView, parentParams);
        } else {
            videoUrl = null;
            this.finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The path is set again on every resume. The video then seeks to the saved offset, so
        // playback continues where it was paused.
        videoView.setVideoPath(videoUrl);
        videoView.seekTo(currentPosition);
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
        // Read after pausing so the saved offset matches the stopped frame. onStop repeats this.
        currentPosition = videoView.getCurrentPosition();
    }

    @Override
    protected void onStop() {
        super.onStop();
        videoView.pause();
        currentPosition = videoView.getCurrentPosition();
    }
}
