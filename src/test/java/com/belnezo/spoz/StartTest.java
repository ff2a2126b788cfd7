/*
 * Drives the app's start through AppHost in three cases: a plain start that reaches GuideActivity
 * with the guest as the current member, a changed installed versionCode that leaves LogoActivity
 * in front under the update dialog, and no active network that brings up the connect dialog, whose
 * negative button lets the start go on. Each test builds its own AppHost and makes its package or
 * connectivity change before launch(), so the splash sees the change from its first check.
 */
package com.belnezo.spoz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The splash, the version check against the stand-in, and the no-network dialog. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theSplashGoesOnWhenTheServerHasNoNewerVersion() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        host.runUntil(15000, GuideActivity.class);
        MemberDataDB db = new MemberDataDB(host.app);
        // After a plain start the current member is the guest, and getName_Decode gives its plain
        // name back.
        assertEquals("Guest", db.getCurrentMember().getName_Decode());
        db.close();
    }

    @Test
    public void aNewerVersionOnTheServerAsksForTheUpdate() throws Exception {
        AppHost host = new AppHost();
        // The versionCode the package manager reports for the app is changed before launch; with
        // this value the start is expected to stop at the update dialog.
        shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName()).versionCode = 67;
        host.launch();
        host.runFor(5000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(host.app.getString(R.string.please_update_your_app), shadowOf(dialog).getMessage().toString());
        assertTrue(host.current() instanceof LogoActivity);
    }

    @Test
    public void offlineTheSplashAsksForTheInternetAndSkipGoesOn() throws Exception {
        AppHost host = new AppHost();
        // A null active network is how the app sees no connection, so the splash's check finds the
        // device offline.
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        host.launch();
        host.runFor(5000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.app.getString(R.string.please_connect_to_the_internet), shadowOf(dialog).getMessage().toString());
        // The negative button is the skip; after it, the start must still reach GuideActivity
        // within 5 seconds.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.runUntil(5000, GuideActivity.class);
    }
}
