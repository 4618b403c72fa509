package com.velvonex.customer.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.VideoView;

import com.velvonex.customer.R;

import java.io.File;

/**
 * Plays an attachment video with the player controls: the local file (extra "videoPath") when
 * this device still has it, else the download (extra "videoUrl").
 */
public class VideoPlayActivity extends Activity {
    private VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velvonex_video_play);
        mVideoView = findViewById(R.id.video_view);
        mVideoView.setMediaController(new MediaController(this));
        String path = getIntent().getStringExtra("videoPath");
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            mVideoView.setVideoPath(path);
        } else {
            mVideoView.setVideoURI(Uri.parse(getIntent().getStringExtra("videoUrl")));
        }
        mVideoView.start();
    }

    @Override
    protected void onDestroy() {
        mVideoView.stopPlayback();
        super.onDestroy();
    }
}
