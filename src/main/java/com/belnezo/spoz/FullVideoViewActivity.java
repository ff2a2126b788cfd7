package com.belnezo.spoz;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.belnezo.spoz.base.BaseActivity;

import java.io.File;

/**
 * Full-screen replay of a training's camera recording. The "VideoName" extra names the file in
 * the public Downloads folder, where the training screens record it. The page closes at the end
 * of the clip, on a tap or on back.
 */
public class FullVideoViewActivity extends BaseActivity {
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_video_view);
        setPageName(pageName.FullVideoViewActivity);
        initParam();
    }

    @Override
    protected void initParam() {
        videoView = findViewById(R.id.full_video_view);
        String videoName = getIntent().getExtras().getString("VideoName");
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), videoName);
        videoView.setVideoURI(Uri.fromFile(file));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP)
                    finish();
                return true;
            }
        });
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    public void setBackPageClick() {
        finish();
    }
}
