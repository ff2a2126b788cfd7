// Stand-in for ijkplayer's player interface (tv.danmaku.ijk.media.player, native player, served by no registry).
// The app only takes it as the player type in its video callbacks, compares the buffering info codes (the same
// values as android.media.MediaPlayer's) and calls start().
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;

public interface IMediaPlayer {

    int MEDIA_INFO_BUFFERING_START = MediaPlayer.MEDIA_INFO_BUFFERING_START;
    int MEDIA_INFO_BUFFERING_END = MediaPlayer.MEDIA_INFO_BUFFERING_END;

    void start();
}
