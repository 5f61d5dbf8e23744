/*
 * Full-screen activity that plays the video at the URL given in the VIDEO_URL intent extra and
 * finishes when playback completes. The layout is built in code: a black RelativeLayout holding a
 * centred VideoView with a MediaController. The playback position is saved on pause and stop, then
 * restored on resume by setting the path again and seeking to it.
 */
package com.qualetia.android;

import android.app.Activity;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Window;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

public class NamoAdActivity extends Activity {

    private RelativeLayout parentView;
    private VideoView videoView;
    private MediaController mediaController;

    private String videoUrl;
    /**
     * Playback position in milliseconds; starts at 0 so the first resume plays from the beginning.
     */
    private int currentPosition = 0;

    public static final String VIDEO_URL = "videoUrl";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        videoUrl = getIntent().getStringExtra(VIDEO_URL);
        // A missing or empty extra finishes at once, and the return skips building the layout.
        if (videoUrl == null || videoUrl.equals("")) {
            videoUrl = null;
            finish();
            return;
        }

        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        parentView = new RelativeLayout(this);
        int parentColor = getResources().getColor(android.R.color.black);
        parentView.setBackgroundColor(parentColor);
        RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        videoView = new VideoView(this);
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        mediaController = new MediaController(this);
        videoView.setLayoutParams(videoParams);
        videoView.setMediaController(mediaController);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                finish();
            }
        });

        parentView.addView(videoView);
        setContentView(parentView, parentParams);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The path is set again on every resume, so the player reloads and then seeks to the saved
        // position.
        videoView.setVideoPath(videoUrl);
        videoView.seekTo(currentPosition);
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();

        videoView.pause();
        // Saved so the next onResume continues from here.
        currentPosition = videoView.getCurrentPosition();
    }

    @Override
    protected void onStop() {
        super.onStop();

        videoView.pause();
        // Repeats the save from onPause, so the latest position is kept.
        currentPosition = videoView.getCurrentPosition();
    }
}
