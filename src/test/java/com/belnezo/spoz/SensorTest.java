/*
 * Runs the community BLE game path against two SpozSensor objects advertising on Robolectric's
 * Bluetooth: one given motion and one left still. setUp registers a device, a login and member m1,
 * enables BLE and the adapter, and builds ProfileCommunityActivity as the activity GlobalCommunity
 * works with. tearDown resets the static game state, the sensor list and the video clock. The test
 * advances the main looper in 100 ms steps while raising Global.VideoTime by 0.1 each step.
 * Scanned advertisements are then matched against the players' moves at 2, 4 and 6 s.
 */
package com.belnezo.spoz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;


import com.belnezo.spoz.data.BindPlayerData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.protocol.GlobalCommunity;
import com.belnezo.spoz.standin.SpozSensor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * SPOZ sensors (stand-ins on Robolectric's Bluetooth) with the community build's BLE path: a game
 * whose samples come in advertisements.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorTest {
    /**
     * The activity is built in setUp and handed to GlobalCommunity as the game's activity.
     */
    private ProfileCommunityActivity page;

    @Before
    public void setUp() {
        TestHost.device();
        TestHost.login();
        Context app = TestHost.app();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Both the BLE feature and an enabled adapter are needed before scanning.
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        TestHost.member("m1", "Amy", true);
        page = Robolectric.buildActivity(ProfileCommunityActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        GlobalCommunity.setReleaseSpace();
        Global.baseProtocolList.clear();
        Global.VideoTime = 0;
    }

    @Test
    public void inAGameTheAdvertisedSamplesOfALivelySensorScoreAndThoseOfAStillOneDoNot() {
        SpozSensor lively = new SpozSensor("C0:00:00:00:00:01", "SP01");
        // Only this sensor gets motion values; the other keeps its defaults.
        lively.setMotion(0.5, 3000, 2000, 1000, 3000, 2000, 1000);
        SpozSensor still = new SpozSensor("C0:00:00:00:00:02", "SP02");
        BindPlayerData livelyPlayer = player(lively);
        BindPlayerData stillPlayer = player(still);

        // as TrainingActivityCommunity starts the game and its scan
        MyVariable.SpozStatus = 1;
        GlobalCommunity.setActivity(page);
        GlobalCommunity.setInit();
        GlobalCommunity game = new GlobalCommunity();
        game.setStartGame();
        game.startScan();
        lively.startAdvertising(100);
        still.startAdvertising(100);
        // 80 steps of 100 ms move the video clock to 8 s, past all three moves.
        for (int i = 0; i < 80; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // VideoTime is a float, so it reaches about 8.0 with some rounding.
            Global.VideoTime += 0.1f;
        }
        // what the game's once-a-second pass does, then the game's end
        livelyPlayer.getSixAxis();
        stillPlayer.getSixAxis();
        game.setEndGame();
        game.stopScan();

        // A delta of 1 accepts 79 to 81 scans, about one per 100 ms step.
        assertEquals(80, livelyPlayer.getScanCount(), 1);
        assertTrue(livelyPlayer.getPlayerScore() > 0);
        assertTrue(livelyPlayer.getCorrectTimes() > 0);
        assertEquals(80, stillPlayer.getScanCount(), 1);
        // The still sensor is scanned as often but must score zero.
        assertEquals(0, stillPlayer.getPlayerScore());
    }

    /** A bound player of a video whose moves (at 2, 4 and 6 s) swing the gyroscope x to 2000. */
    private static BindPlayerData player(SpozSensor sensor) {
        MemberData member = new MemberData();
        member.setBlePair(sensor.getAddress());
        BindPlayerData player = new BindPlayerData();
        player.setMemberData(member);
        // Three times and three values per move for each array, so each array holds nine values.
        player.setCharacteristic(new float[]{2, 4, 6}, new double[]{2000, 0, 0, 2000, 0, 0, 2000, 0, 0},
                new double[]{1500, 0, 1000, 1500, 0, 1000, 1500, 0, 1000});
        // The player is registered statically, which is why tearDown releases GlobalCommunity.
        GlobalCommunity.addBindPlayerData(player);
        return player;
    }

    /**
     * Opens the member DB on the page, reads the current member and closes the DB at once.
     */
    private MemberData currentMember() {
        MemberDataDB db = new MemberDataDB(page);
        MemberData m = db.getCurrentMember();
        db.close();
        return m;
    }
}
