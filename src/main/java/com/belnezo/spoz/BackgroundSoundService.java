package com.belnezo.spoz;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Background music of the menu and video screens. BaseActivity.setStartBackground starts it and
 * setStopBackground stops it; the track loops until then.
 */
public class BackgroundSoundService extends Service {
    private MediaPlayer player;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // create returns null when the track cannot be opened, and the service then stays silent.
        player = MediaPlayer.create(this, R.raw.dance);
        if (player != null) {
            player.setLooping(true);
            player.setVolume(100, 100);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (player != null && !player.isPlaying())
            player.start();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
