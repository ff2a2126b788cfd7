/*
 * Hands a daily-course step that belongs to another app over to that app through a JSON table file
 * on external storage. The course page's start link first shows the not-installed dialog; once the
 * package manager resolves a launcher activity for the package, the same link starts it with the
 * course data and rewrites the table.
 */
package com.belnezo.spoz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.webkit.WebView;

import com.belnezo.spoz.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;

/** A daily-course step of another app. */
@RunWith(RobolectricTestRunner.class)
public class HandOffTest {

    @Test
    public void aStepOfAnotherAppGoesThroughTheTableToThatAppOnceItIsInstalled() throws Exception {
        AppHost host = DailyCourseTest.logIn("A0003");    // today's step of Wang Hua's course runs in BrainRich
        shadowOf(host.app).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");    // all-files access, which the table needs
        File table = new File(Environment.getExternalStorageDirectory(), "IdeabusTable/ideabusTable.csv");
        table.getParentFile().mkdirs();    // what the AI table wrote on the device
        // The table lists the one package the course may hand off to.
        Files.writeString(table.toPath(), "{\"Table\":[\"com.ideabus.brainrich\"],\"moreSPOZ\":0,\"presetSPOZ\":1}");
        WebView web = DailyCourseTest.openCourse(host).findViewById(R.id.web);
        host.openPage(web);

        host.tapLink(web, "start");    // not installed: the app says so
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(TestHost.text(dialog.findViewById(R.id.dialog_message)).endsWith(host.app.getString(R.string.textTableNotInstall)));
        TestHost.tap(dialog.findViewById(R.id.dialog_goNext));

        ComponentName main = new ComponentName("com.ideabus.brainrich", "com.ideabus.brainrich.Main");
        ShadowPackageManager pm = shadowOf(host.app.getPackageManager());
        // A MAIN plus LAUNCHER filter for this activity is what makes the package count as
        // installed and launchable on the second tap.
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
        host.tapLink(web, "start");
        Intent launch = shadowOf(host.app).getNextStartedActivity();
        assertEquals(main, launch.getComponent());
        // The data extra carries JSON with a non-empty data array, while the url extra stays
        // empty.
        assertTrue(launch.getStringExtra("data"), launch.getStringExtra("data").contains("\"data\":[{"));
        assertEquals("", launch.getStringExtra("url"));
        // The table is read back after the launch: the app marks the course as opened and names
        // the app it went to.
        String written = new String(Files.readAllBytes(table.toPath()), "UTF-8");
        assertTrue(written, written.contains("\"OpenCourse\":1") && written.contains("\"TrainingAPP\":\"com.ideabus.brainrich\""));
    }
}
