/*
 * Checks the background track on home. Home must start BackgroundSoundService, and that service's
 * MediaPlayer must play in a loop. Pausing home must then stop the service. The service is built
 * from the very intent home started, so the player it creates is the one the create listener
 * captures.
 */
package com.belnezo.spoz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The home screen (TopicMenuActivity) of a logged-in area.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void theBackgroundTrackLoopsWhileHomeIsShownAndStopsWhenItIsLeft() {
        TestHost.device();
        TestHost.login();
        // the device can play the bundled track (60 s)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlayer[] track = new MediaPlayer[1];
        // The service creates the player, so the create listener captures it; a one-element array
        // lets the lambda store it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> track[0] = player);

        ActivityController<TopicMenuActivity> home = TestHost.openHome();
        Intent music = TestHost.startedService(home.get(), BackgroundSoundService.class);
        // Flags 0 and start id 1.
        Robolectric.buildService(BackgroundSoundService.class, music).create().startCommand(0, 1);
        assertTrue(track[0].isPlaying());
        assertTrue(track[0].isLooping());

        home.pause();
        // Pausing home must request a stop of exactly this service.
        Intent stopped = shadowOf(home.get()).getNextStoppedService();
        assertEquals(BackgroundSoundService.class.getName(), stopped.getComponent().getClassName());
    }
}
