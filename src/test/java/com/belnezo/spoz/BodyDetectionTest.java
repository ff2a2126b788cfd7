package com.belnezo.spoz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.belnezo.spoz.db.BaseDB;
import com.belnezo.spoz.host.AppHost;
import com.belnezo.spoz.standin.SpozSensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Body detection from the drawer: the waist's two items with a sensor, their points uploaded, the report, the three-month reminder. */
@RunWith(RobolectricTestRunner.class)
public class BodyDetectionTest {

    @Test
    public void theWaistIsDetectedWithASensorItsPointsUploadedAndReported() throws Exception {
        AppHost host = DailyCourseTest.logIn("A0002");
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        SpozSensor sensor = new SpozSensor("C0:00:00:00:00:09", "SPOZ");
        sensor.setMotion(0.5, 3000, 2000, 1000, 3000, 2000, 1000);
        sensor.startAdvertising(100);
        Activity detect = DailyCourseTest.fromDrawer(host, "Detection", MineDetectActivity.class);
        for (int i = 0; i < 100 && detect.findViewById(R.id.progressBar_ll).isShown(); i++)
            host.runFor(300);    // the detection videos are fetched on the way in

        TestHost.tap(detect.findViewById(R.id.btnWaistDetect));
        TestHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnSave));
        host.runUntil(20000, BluetoothMoreBodyActivity.class);
        host.runFor(3000);    // the sensor is found, connected and bound: the safety dialog comes up
        ShadowDialog.getLatestDialog().findViewById(R.id.agree_tv).performClick();
        for (int item = 0; item < 2; item++) {
            host.runUntil(5000, PrepareTrainingActivity.class);
            Activity training = host.runUntil(6000, TrainingLocalActivity.class);
            host.playVideo(training.findViewById(R.id.videoView), 9000);    // the item ends a second before the clip does
            detect = host.runUntil(10000, MineDetectActivity.class);
            TestHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnSave));    // next item, then finish
        }
        host.runFor(2000);

        // the items' raw data keep each sample the sensor sent once: a row the same as the one before
        // it is rare (two samples either side of a swing's peak), not every other row
        Cursor items = new BaseDB(host.app).getReadableDatabase().rawQuery("SELECT feature_json FROM thirtyAI_RawData", null);
        assertEquals(2, items.getCount());
        while (items.moveToNext()) {
            String[] rows = items.getString(0).split("\n");
            int repeats = 0;
            for (int i = 1; i < rows.length; i++)
                if (rows[i].equals(rows[i - 1]))
                    repeats++;
            assertTrue(repeats + " of " + rows.length, repeats * 10 < rows.length);
        }
        items.close();

        // the last item's card shows the points the app computed; the report shows what the stand-in got
        View card = detect.findViewById(R.id.leftItem5);
        String speed = text(card, R.id.detectItemSpeed).replace("Speed: ", ""), angle = text(card, R.id.detectItemAngle).replace("Angle: ", "");
        assertTrue(speed, Integer.parseInt(speed) > 0);
        TestHost.tap(detect.findViewById(R.id.btnGoDetectReport));
        host.openPage(detect.findViewById(R.id.detectResultWeb));
        assertTrue(host.page, host.page.contains("<h1>Lin Wei</h1>"));
        assertTrue(host.page, host.page.contains("<td>core</td><td>" + speed + "</td><td>" + angle + "</td>"));

        // the waist again within three months: a reminder first
        TestHost.tap(detect.findViewById(R.id.back_iv_md));
        TestHost.tap(detect.findViewById(R.id.btnWaistDetect));
        String reminder = text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.detectMessage);
        assertTrue(reminder, reminder.startsWith("Lin Wei, your last detection was on " + new SimpleDateFormat("yyyy/MM/dd").format(new Date())) && reminder.contains("Less than 3 months"));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
