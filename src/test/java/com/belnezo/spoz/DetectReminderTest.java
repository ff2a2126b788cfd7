/*
 * Two Robolectric tests of the detection reminder that can appear when the member zone switches
 * the current member. One turns on the settings switch first, expects a dialog showing
 * detect_remind_msg and follows its button into MineDetectActivity. The other leaves the switch at
 * its default and expects the latest dialog to have no detection message view.
 */
package com.belnezo.spoz;

import static com.belnezo.spoz.TestHost.tap;
import static com.belnezo.spoz.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;

import com.belnezo.spoz.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The detection reminder for a member the stand-in has no detection of, and the settings' switch for it. */
@RunWith(RobolectricTestRunner.class)
public class DetectReminderTest {

    /** The member zone's member switch, which asks for the member's detection status. */
    private static void switchTo(AppHost host, Activity zone, String name) throws Exception {
        // Opens the member list, taps the named row and confirms in the dialog that follows.
        tap(zone.findViewById(R.id.change_member_tv));
        tap(MemberZoneTest.row(name));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_agree));
        // Runs the host for four seconds so the app can ask for the member's detection status
        // before the caller reads the latest dialog.
        host.runFor(4000);
    }

    @Test
    public void withTheReminderSwitchedOnAMemberWithNoDetectionIsRemindedAndItOpensTheDetection() throws Exception {
        AppHost host = new AppHost();
        SettingActivity settings = (SettingActivity) MemberZoneTest.fromTheStart(host, "Settings", SettingActivity.class);
        // A single tap turns the reminder on from its default. The second test skips this step and
        // so sees no reminder.
        tap(settings.findViewById(R.id.detect_toast_sw));
        settings.setBackPageClick();
        host.returnToPrevious();
        Activity zone = DailyCourseTest.fromDrawer(host, "Member zone", ProfileCommunityActivity.class);
        switchTo(host, zone, "Lin Wei");
        Dialog reminder = ShadowDialog.getLatestDialog();
        // Compared with the string resource, so the check holds in any locale the test runs in.
        assertEquals(host.app.getString(R.string.detect_remind_msg), text(reminder.findViewById(R.id.detectMessage)));
        tap(reminder.findViewById(R.id.btnSave));
        host.runUntil(10000, MineDetectActivity.class);
    }

    @Test
    public void withTheReminderSwitchedOffNoneComes() throws Exception {
        AppHost host = new AppHost();
        Activity zone = MemberZoneTest.fromTheStart(host, "Member zone", ProfileCommunityActivity.class);
        switchTo(host, zone, "Lin Wei");
        // With no reminder shown, the latest dialog is still the confirm dialog from switchTo,
        // which has no detectMessage view.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.detectMessage));
    }
}
