/*
 * Stores a login for a different account, then launches with data for the Sunrise account and
 * member A0002. The app must first show the account-mismatch dialog. Once the user agrees, it must
 * sync the new account until the sync-finished dialog appears. The test then reads back what the
 * sync stored: the login account, the current member and the sensor MACs. waitForDialog matches a
 * showing dialog by its title text against a string resource, running the host in 200 ms steps.
 */
package com.belnezo.spoz;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.data.BLECommunityDeviceData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.db.BLECommunityDeviceDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.host.AppHost;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.preferences.GuidePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** A partner app's launch brings another account than the stored login: the app asks, then re-syncs. */
@RunWith(RobolectricTestRunner.class)
public class ResyncTest {

    @Test
    public void anotherAccountIsSyncedAfterTheUserAgrees() throws Exception {
        AppHost host = new AppHost();
        GuidePreferences.setReadGuide(host.app);
        LoginDataDB logins = new LoginDataDB(host.app);
        // Only the account is filled in; the other login fields are empty.
        logins.insertData(new LoginData(ApiEncrypt.encryptData("other@spoz.test"), "", "", "", ""));
        Config.getInstance(host.app).setBindBleSetTimestamps(System.currentTimeMillis());   // the other account's last bind sync
        String sunrise = ApiEncrypt.encryptData("sunrise@spoz.test");
        host.launch(new Intent().putExtra("time", System.currentTimeMillis())
                .putExtra("data", "{\"account\":\"" + sunrise + "\",\"memberCode\":\"" + ApiEncrypt.encryptData("A0002") + "\"}"));

        // The mismatch dialog must come first; agreeing is what starts the sync.
        Dialog ask = waitForDialog(host, R.string.textAccountNoSameTitle);
        ask.findViewById(R.id.dialog_agree).performClick();
        // The returned dialog is not needed: reaching the finish title shows the sync ended.
        waitForDialog(host, R.string.textAccountSynchronizingFinishTitle);

        assertEquals(sunrise, logins.getData().getAccount_Encode());
        MemberDataDB members = new MemberDataDB(host.app);
        // Lin Wei is the member the sync made current, read back decoded.
        assertEquals("Lin Wei", members.getCurrentMember().getName_Decode());
        members.close();
        logins.close();
        BLECommunityDeviceDB devices = new BLECommunityDeviceDB(host.app);
        List<String> sensors = new ArrayList<>();
        for (BLECommunityDeviceData d : devices.getAllDeviceData())
            sensors.add(d.getBind_ble());
        devices.close();
        // The three MACs must come in the order the device table returns them.
        assertEquals(List.of("C0:00:00:00:00:01", "C0:00:00:00:00:02", "C0:00:00:00:00:03"), sensors);
    }

    /**
     * Polls for up to 20 s and returns the latest dialog once its title_tv shows the given string;
     * otherwise it fails, listing the texts on screen.
     */
    private static Dialog waitForDialog(AppHost host, int title) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            host.runFor(200);
            Dialog d = ShadowDialog.getLatestDialog();
            // A missing or dismissed dialog counts as none, so an older dialog with the same title
            // is not returned.
            TextView t = d == null || !d.isShowing() ? null : d.findViewById(R.id.title_tv);
            if (t != null && t.getText().toString().equals(host.app.getString(title)))
                return d;
        }
        throw new AssertionError("no dialog " + host.app.getString(title) + " on " + host.texts());
    }
}
