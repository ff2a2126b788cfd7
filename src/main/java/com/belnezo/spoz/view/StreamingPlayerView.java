package com.belnezo.spoz.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.belnezo.spoz.adapter.VideoListener;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Plays the streamed training video on a surface inside this layout, with Android's MediaPlayer
 * as the player. Its events go to the VideoListener with an IMediaPlayer standing for the player.
 * Order of use: setVideoListener, setPath, load; start once prepared; stop and release at the end.
 */
public class StreamingPlayerView extends FrameLayout implements SurfaceHolder.Callback {
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    /**
     * MediaPlayer may only start, pause and stop once prepared.
     */
    private boolean prepared = false;
    private VideoListener videoListener;
    private String path = "";
    /**
     * ijk's hardware decoding option. MediaPlayer chooses its decoder itself, so the value is
     * only kept.
     */
    private boolean enableMediaCodec = false;

    private final IMediaPlayer iMediaPlayer = new IMediaPlayer() {
        @Override
        public void start() {
            StreamingPlayerView.this.start();
        }
    };

    public StreamingPlayerView(Context context) {
        super(context);
        init(context);
    }

    public StreamingPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StreamingPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void setEnableMediaCodec(boolean enable) {
        enableMediaCodec = enable;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Opens path and prepares it in the background; onPrepared reports when it can start. A
     * player loaded before is released first.
     */
    public void load() throws IOException {
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (videoListener != null)
                    videoListener.onPrepared(iMediaPlayer);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (videoListener != null)
                    videoListener.onCompletion(iMediaPlayer);
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return videoListener != null && videoListener.onInfo(iMediaPlayer, what, extra);
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (videoListener != null)
                    videoListener.onBufferingUpdate(iMediaPlayer, percent);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return videoListener != null && videoListener.onError(iMediaPlayer, what, extra);
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (videoListener != null)
                    videoListener.onSeekComplete(iMediaPlayer);
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                // MediaPlayer gives no sample aspect ratio; its pixels count as square.
                if (videoListener != null)
                    videoListener.onVideoSizeChanged(iMediaPlayer, width, height, 1, 1);
            }
        });
        mediaPlayer.setDataSource(path);
        if (surfaceHolder != null)
            mediaPlayer.setDisplay(surfaceHolder);
        mediaPlayer.setScreenOnWhilePlaying(true);
        mediaPlayer.prepareAsync();
    }

    /**
     * Before the player is prepared this does nothing; onPrepared is the place to start it.
     */
    public void start() {
        if (mediaPlayer != null && prepared)
            mediaPlayer.start();
    }

    public void pause() {
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying())
            mediaPlayer.pause();
    }

    public void stop() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.stop();
            prepared = false;
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    /**
     * Playback position in milliseconds, 0 before load.
     */
    public long getCurrentDuration() {
        if (mediaPlayer == null)
            return 0;
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null)
            mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (mediaPlayer != null)
            mediaPlayer.setDisplay(null);
    }
}
