package com.belnezo.spoz.adapter;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Player events that a streaming player view passes on to its screen.
 */
public interface VideoListener {
    void onPrepared(IMediaPlayer iMediaPlayer);

    void onCompletion(IMediaPlayer iMediaPlayer);

    void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent);

    void onSeekComplete(IMediaPlayer iMediaPlayer);

    void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sar_num, int sar_den);

    boolean onError(IMediaPlayer iMediaPlayer, int what, int extra);

    boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra);
}
