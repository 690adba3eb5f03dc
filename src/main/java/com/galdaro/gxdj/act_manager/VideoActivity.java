/*
 * Plays the video at the "url" intent extra in a VideoView with standard media controls, titling
 * the screen from the "title" extra; the back button just finishes.
 */
package com.galdaro.gxdj.act_manager;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.galdaro.gxdj.R;

/**
 * 播放视频
 */
public class VideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_video);
        ((TextView) findViewById(R.id.id_title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.id_Back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        VideoView videoView = (VideoView) findViewById(R.id.id_VideoView);
        // MediaController supplies the play, pause and seek controls attached to the video view.
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("url"));
        // start() is called right after setVideoPath; VideoView begins playback once the source is
        // prepared.
        videoView.start();
    }
}
