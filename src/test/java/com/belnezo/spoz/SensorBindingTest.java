/*
 * Tests pairing and the temporary group on Robolectric's Bluetooth, with BLE reported as present
 * in setUp. tearDown releases GlobalCommunity and clears Global's sensor list, since both are
 * static and would carry into the next test. The first test takes one member row's pair control
 * through a failed scan, a bind and an unbind. At each stage it checks the SpozSensor's name and
 * the member's stored MAC. The second test turns on the dynamic group setting, scans three member
 * codes and checks group 0's slots by index. pairControl finds a row by name and asserts its
 * label, and shownText reads a view of the showing dialog or returns an empty string.
 */
package com.belnezo.spoz;

import static com.belnezo.spoz.MemberZoneTest.member;
import static com.belnezo.spoz.MemberZoneTest.waitFor;
import static com.belnezo.spoz.TestHost.tap;
import static com.belnezo.spoz.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnezo.spoz.data.BLEGroupItemData;
import com.belnezo.spoz.db.BLECommunityDeviceDB;
import com.belnezo.spoz.db.BLEGroupItemDB;
import com.belnezo.spoz.host.AppHost;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.protocol.GlobalCommunity;
import com.belnezo.spoz.standin.SpozSensor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Members bound to sensors, from the start: pairing a stand-in sensor from the member page, and the
 * temporary group that scanned member codes fill sensor slot by sensor slot.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorBindingTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        TestHost.device();
        host = new AppHost();
        // BLE is declared as a system feature before any screen checks for it.
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    @After
    public void tearDown() {
        GlobalCommunity.setReleaseSpace();
        Global.baseProtocolList.clear();
    }

    @Test
    public void aMembersPairControlFindsNoSensorThenBindsOneAsSpIdAndUnbindsIt() throws Exception {
        ProfileCommunityActivity zone = (ProfileCommunityActivity) MemberZoneTest.fromTheStart(host, "Member zone", ProfileCommunityActivity.class);
        // The member's id sets the expected sensor name. For example, id 3 gives SP3 in the
        // message text and SP03 as the sensor name under %02d.
        int id = member(host, "Lin Wei").getId();
        tap(zone.findViewById(R.id.change_member_tv));

        // no sensor answers: after the scan's 30 s, "device not found"
        tap(pairControl("Lin Wei", R.string.textConnect));
        // Waits up to 40 s, enough for the 30 s scan plus the dialog.
        waitFor(host, 40000, () -> shownText(R.id.activate_msg).equals(zone.getString(R.string.msg_no_ble)));

        // a sensor is switched on; the dialog's button scans again; it is picked and bound
        SpozSensor sensor = new SpozSensor("C0:00:00:00:00:16", "SP00");
        sensor.startAdvertising(200);
        // The sensor starts advertising before ok_tv starts the second scan, so that scan can find
        // it.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ok_tv));
        waitFor(host, () -> ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.ListPair)).getCount() == 1);
        ListView found = ShadowDialog.getLatestDialog().findViewById(R.id.ListPair);
        // Picks the only row the list holds.
        found.performItemClick(null, 0, 0);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.connect_btn));
        // The placeholders %1$d and %1$n are replaced literally instead of formatted, to match the
        // text the dialog shows.
        String bound = zone.getString(R.string.textBindSuccess).replace("%1$d", "SP" + id).replace("%1$n", "Lin Wei");
        waitFor(host, () -> shownText(R.id.bindMsg).equals(bound));
        assertEquals(String.format("SP%02d", id), sensor.getName());
        assertEquals("C0:00:00:00:00:16", member(host, "Lin Wei").getBlePair());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn));

        // the same control now unbinds: the sensor is found, the user agrees, it is renamed SP00
        tap(pairControl("Lin Wei", R.string.textUnbind));
        // A non-empty unbind message means the bound sensor was found.
        waitFor(host, () -> shownText(R.id.unbindMsg).length() > 0);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn));
        waitFor(host, () -> shownText(R.id.bindMsg).equals(zone.getString(R.string.textUnbindSuccess)
                .replace("%1$d", "SP" + id).replace("%1$n", "Lin Wei")));
        assertEquals("SP00", sensor.getName());
        // After the unbind the member's pair MAC is an empty string, not null.
        assertEquals("", member(host, "Lin Wei").getBlePair());
    }

    @Test
    public void withTheSettingOnScannedMemberCodesFillTheSensorSlotsInOrderThenTheFavouritesOpen() throws Exception {
        // A camera 0 is registered for the QR scans below.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // Besides reaching Settings, this waits until three device rows exist for the area, one
        // for each slot to be filled.
        SettingActivity settings = (SettingActivity) MemberZoneTest.fromTheStart(host, "Settings", SettingActivity.class, () -> {
            BLECommunityDeviceDB db = new BLECommunityDeviceDB(host.app);
            int n = db.getAllData(MemberZoneTest.AREA).size();
            db.close();
            return n == 3;
        });
        tap(settings.findViewById(R.id.dynamic_group_sw));
        tap(settings.findViewById(R.id.back_iv));
        // Going back from Settings returns to the home screen, which has the temporaryGroup
        // control.
        Activity home = host.returnToPrevious();
        tap(home.findViewById(R.id.temporaryGroup));
        host.runUntil(5000, BluetoothDynamicGroupActivity.class);

        // bind anew; each code fills the next slot
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_agree));
        List<String> order = List.of("Wang Hua", "Chen Mei", "Lin Wei");
        for (String name : order) {
            // Each scan passes the member's encoded code, and the agree tap after it confirms that
            // slot.
            host.scanQr(member(host, name).getMemberCode_Encode());
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_agree));
        }
        host.runUntil(5000, FavoriteActivity.class);
        BLEGroupItemDB items = new BLEGroupItemDB(host.app);
        // Group 0 is the temporary group these scans fill.
        List<BLEGroupItemData> slots = items.getItemList(0);
        items.close();
        assertEquals(3, slots.size());
        for (BLEGroupItemData slot : slots)
            assertEquals(member(host, order.get(slot.getIndex() - 1)).getMemberCode_Encode(), slot.getMemberCode_Encode());
    }

    /** The member's pair control on the member page, showing what it will do. */
    private View pairControl(String name, int label) {
        // The member list is reached through the activity's static memberChangeView.
        RecyclerView list = ProfileCommunityActivity.memberChangeView.findViewById(R.id.recycler);
        // Lays out the RecyclerView so its rows exist as children.
        TestHost.layout(list);
        // Only laid-out children are searched, so a row off screen is reported as missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i).findViewById(R.id.name_tv)).equals(name)) {
                TextView pair = list.getChildAt(i).findViewById(R.id.pair_tv);
                assertEquals(host.app.getString(label), text(pair));
                return pair;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static String shownText(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // A missing or dismissed dialog, or a missing view, gives an empty string.
        TextView t = d == null || !d.isShowing() ? null : d.findViewById(id);
        return t == null ? "" : text(t);
    }
}
