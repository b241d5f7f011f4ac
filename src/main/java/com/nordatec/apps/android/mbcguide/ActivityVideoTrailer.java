/*
 * Plays a video from a URL passed by the caller, with the standard media controller for pausing
 * and seeking.
 */
package com.nordatec.apps.android.mbcguide;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the trailer whose address comes in the "videoUrl" extra.
 */
public class ActivityVideoTrailer extends Activity {
    VideoView vvTrailer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_trailer);
        vvTrailer = (VideoView) findViewById(R.id.vvTrailer);
        vvTrailer.setMediaController(new MediaController(this));
        // The caller must put the address under videoUrl. start is called right after the URI is
        // set; VideoView begins playing once the stream is prepared.
        vvTrailer.setVideoURI(Uri.parse(getIntent().getStringExtra("videoUrl")));
        vvTrailer.start();
    }
}
