/*
 * Exercises the member zone and its sensor groups after a real login. fromTheStart logs in and
 * waits until the sync has stored member Lin Wei and whatever ready checks. It then opens the
 * drawer item and waits for the screen. Changes made in the screens are checked in two ways. The
 * database is polled until the row's upload flag is 1, and then either a forced full sync is run
 * or the server is asked for its group bindings directly. The pages are reached through static
 * fields of ProfileCommunityActivity, and list rows are found again after each layout.
 */
package com.belnezo.spoz;

import static com.belnezo.spoz.TestHost.tap;
import static com.belnezo.spoz.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.data.BLEGroupItemData;
import com.belnezo.spoz.data.BLEGroupNameData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.BLEGroupNameDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The member zone and its sensor groups: from the start, logged in through the stand-in's page. */
@RunWith(RobolectricTestRunner.class)
public class MemberZoneTest {
    /**
     * Member and group queries below are keyed by this encrypted account.
     */
    static final String AREA = ApiEncrypt.encryptData("sunrise@spoz.test");
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        TestHost.device();
        host = new AppHost();
    }

    /** Launch, log in through the page, wait for the area's members, open the drawer item. */
    static Activity fromTheStart(AppHost host, String drawerItem, Class<?> screen) throws Exception {
        return fromTheStart(host, drawerItem, screen, () -> true);
    }

    /** As above, once the login's sync has also brought what ready waits for. */
    static Activity fromTheStart(AppHost host, String drawerItem, Class<?> screen, Callable<Boolean> ready) throws Exception {
        host.logIn();
        // Up to 90 s, because Lin Wei must be stored by the login's sync before any zone screen is
        // used.
        waitFor(host, 90000, () -> member(host, "Lin Wei") != null && ready.call());
        host.drawer(drawerItem);
        return host.runUntil(10000, screen);
    }

    /**
     * Returns the first of the area's members whose decoded name matches, or null. The finally
     * block closes the database even when a match returns early.
     */
    static MemberData member(AppHost host, String name) {
        MemberDataDB db = new MemberDataDB(host.app);
        try {
            for (MemberData m : db.getDataByAccount(AREA)) {
                if (m.getName_Decode().equals(name))
                    return m;
            }
            return null;
        } finally {
            db.close();
        }
    }

    static void waitFor(AppHost host, Callable<Boolean> condition) throws Exception {
        waitFor(host, 60000, condition);
    }

    /**
     * Polls every 200 ms of host time until the condition holds or ms of wall time pass, then
     * asserts it once more. The host's texts are the message, so a timeout shows the screen. A
     * condition that throws, such as one reading a member not stored yet, ends the wait with that
     * exception.
     */
    static void waitFor(AppHost host, long ms, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.call() && System.currentTimeMillis() < end)
            host.runFor(200);
        assertTrue(host.texts().toString(), condition.call());
    }

    @Test
    public void theMemberZoneShowsTheCardAndOffersAndItsChangesComeBackFromTheServer() throws Exception {
        ProfileCommunityActivity zone = (ProfileCommunityActivity) fromTheStart(host, "Member zone", ProfileCommunityActivity.class);

        // switch to Lin Wei: the card shows the member, level and points, the offers page its level's offers
        tap(zone.findViewById(R.id.change_member_tv));
        // Picking the row opens a confirm dialog; switching happens only after dialog_agree is
        // tapped.
        tap(row("Lin Wei"));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_agree));
        // Waits for both the new name and a non-empty level on the card.
        waitFor(host, () -> text(zone.findViewById(R.id.name_tv)).equals("Lin Wei")
                && !text(zone.findViewById(R.id.level_name_tv)).isEmpty());
        MemberDataDB db = new MemberDataDB(host.app);
        assertEquals("Lin Wei", db.getCurrentMember().getName_Decode());
        db.close();
        // The points are the member's total income rounded to a whole number; for example, 12.6
        // shows as 13.
        assertEquals(String.valueOf(Math.round(member(host, "Lin Wei").getTotalIncome())), text(zone.findViewById(R.id.scores_tv)));
        // Only checks that the course label is one of the three course strings.
        assertTrue(List.of(zone.getString(R.string.BuyCourse), zone.getString(R.string.DailyCourse), zone.getString(R.string.DailyCourseFinish))
                .contains(text(zone.findViewById(R.id.DailyCourse_tv))));
        tap(zone.findViewById(R.id.offerInfo_tv));
        assertFalse(text(ProfileCommunityActivity.memberOfferView.findViewById(R.id.member_offer_current_tv)).isEmpty());

        // add a member: it goes up with edit_member and comes back, with the server's code, on the forced sync
        String name = "Zoe " + System.currentTimeMillis();
        tap(zone.findViewById(R.id.add_member_tv));
        MemberAddView form = ProfileCommunityActivity.memberAddView;
        ((EditText) form.findViewById(R.id.member_add_name_et)).setText(name);
        ((EditText) form.findViewById(R.id.member_add_height_et)).setText("158");
        tap(form.findViewById(R.id.member_add_confirm_tv));
        // Once insUpload is 1, the member code is read. It must be the same after the forced sync,
        // so the code that came back matches the stored one.
        waitFor(host, () -> member(host, name).getInsUpload() == 1);
        String code = member(host, name).getMemberCode_Encode();
        update(zone);
        assertEquals(code, member(host, name).getMemberCode_Encode());
        // The height typed as 158 comes back as the integer 158.
        assertEquals(158, member(host, name).getHeight());

        // edit it
        tap(zone.findViewById(R.id.change_member_tv));
        // Each row on the member page has its own edit and delete buttons.
        tap(row(name).findViewById(R.id.edit_tv));
        ((EditText) ProfileCommunityActivity.memberChangeView.findViewById(R.id.member_add_weight_et)).setText("51");
        tap(ProfileCommunityActivity.memberChangeView.findViewById(R.id.member_add_confirm_tv));
        waitFor(host, () -> member(host, name).getInsUpload() == 1);
        update(zone);
        assertEquals(51, member(host, name).getWeight());

        // delete it, with the area's password
        tap(zone.findViewById(R.id.change_member_tv));
        tap(row(name).findViewById(R.id.delete_tv));
        // Deleting asks for the area's password in an alert; the positive button confirms it.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.et_password)).setText("spoz1234");
        tap(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        host.runFor(1000);
        update(zone);
        // After the sync the member is gone from the table, so member() returns null.
        assertNull(member(host, name));
    }

    @Test
    public void aSensorGroupMadeOnTheSensorsPageIsUploadedAndTheServerHasIt() throws Exception {
        // Also waits for Morning group to be synced, since the sensors page must list it.
        ProfileCommunityActivity zone = (ProfileCommunityActivity) fromTheStart(host, "Member zone", ProfileCommunityActivity.class,
                () -> group(host, "Morning group") != null);
        tap(zone.findViewById(R.id.ble_bind_tv));
        MemberBLEGroupView groups = ProfileCommunityActivity.memberBLEGroupView;
        assertNotNull(groupRow(groups, "Morning group"));

        // a new group: the area's sensors are its slots; slot 2 goes to Wang Hua
        tap(groups.findViewById(R.id.newGroup));
        // Row index 1 is the second slot, labelled SP02; the server reports it as index 2.
        bindSlot(groups, 1, "Wang Hua");
        String name = "Evening " + System.currentTimeMillis();
        ((EditText) groups.findViewById(R.id.nameEdit)).setText(name);
        tap(groups.findViewById(R.id.confirm_tv));
        // The group's count is 1 after one bind and 2 after the edit adds a second one.
        assertEquals("1", text(groupRow(groups, name).findViewById(R.id.group_number_tv)));
        waitFor(host, () -> group(host, name).getIs_upload() == 1);

        // edited: slot 3 goes to Lin Wei
        tap(groupRow(groups, name).findViewById(R.id.edit_tv));
        bindSlot(groups, 2, "Lin Wei");
        tap(groups.findViewById(R.id.confirm_tv));
        assertEquals("2", text(groupRow(groups, name).findViewById(R.id.group_number_tv)));

        // set_group_bind took both up; the server's groups, as the app reads them, hold them
        waitFor(host, () -> group(host, name).getIs_upload() == 1);
        // The id of the uploaded local row selects this group's items from the server's answer.
        long id = group(host, name).getGroup_id();
        Map<Integer, String> slots = new HashMap<>();
        List<String> names = new ArrayList<>();
        // Asks the server for the area's groups and bindings. The listener fills names and slots,
        // and waitFor polls for the name until the answer has come. Fail callbacks do nothing, so
        // a failure ends as a timeout.
        ApiConnection.getGroupBind(AREA, new ApiConnection.OnGetGroupBindListener() {
            @Override
            public void onRequestSuccess(ArrayList<BLEGroupNameData> list, ArrayList<BLEGroupItemData> itemList) {
                for (BLEGroupNameData g : list)
                    names.add(g.getGroup_name());
                for (BLEGroupItemData item : itemList) {
                    // Keeps only this group's items that have a member bound, keyed by slot index.
                    if (item.getGroup_id() == id && !item.getMemberCode_Encode().isEmpty())
                        slots.put(item.getIndex(), item.getMemberCode_Encode());
                }
            }

            @Override
            public void onRequestFail(String msg) {
            }

            @Override
            public void onNetworkOrServerFailed(String msg) {
            }
        });
        waitFor(host, () -> names.contains(name));
        // Slots 2 and 3, which are rows 1 and 2, must hold Wang Hua's and Lin Wei's codes, and no
        // other slot may hold one.
        assertEquals(Map.of(2, member(host, "Wang Hua").getMemberCode_Encode(), 3, member(host, "Lin Wei").getMemberCode_Encode()), slots);
    }

    /** In the group form, binds the sensor slot at this row to the member picked in the bind dialog. */
    private static void bindSlot(MemberBLEGroupView groups, int row, String name) {
        RecyclerView slots = groups.findViewById(R.id.recycler_ble_add);
        TestHost.layout(slots);
        // Checks the row's label first: it is row + 1 in two digits, so row 1 reads SP02.
        assertEquals(String.format("SP%02d", row + 1), text(slots.getChildAt(row).findViewById(R.id.no_tv)));
        tap(slots.getChildAt(row).findViewById(R.id.bind_tv));
        Dialog bind = ShadowDialog.getLatestDialog();
        ListView members = bind.findViewById(R.id.ListPair);
        // Builds each list row through the adapter to read its name, and clicks every row whose
        // name matches. If none matches, nothing is picked and the final assertion fails.
        for (int i = 0; i < members.getCount(); i++) {
            if (text(members.getAdapter().getView(i, null, members).findViewById(R.id.name_tv)).equals(name))
                members.performItemClick(null, i, i);
        }
        tap(bind.findViewById(R.id.connect_btn));
        // Laying out again lets the rebound row show the member's name.
        TestHost.layout(slots);
        assertEquals(name, text(slots.getChildAt(row).findViewById(R.id.name_tv)));
    }

    /**
     * Returns the first of the area's groups with this name, or null, and closes the database in
     * finally.
     */
    static BLEGroupNameData group(AppHost host, String name) {
        BLEGroupNameDB db = new BLEGroupNameDB(host.app);
        try {
            for (BLEGroupNameData g : db.getDataByAccount(AREA)) {
                if (g.getGroup_name().equals(name))
                    return g;
            }
            return null;
        } finally {
            db.close();
        }
    }

    /**
     * Searches only the rows currently attached after layout, and returns null if none has this
     * name.
     */
    private static View groupRow(MemberBLEGroupView groups, String name) {
        RecyclerView list = groups.findViewById(R.id.recycler_ble);
        TestHost.layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i).findViewById(R.id.group_name_tv)).equals(name))
                return list.getChildAt(i);
        }
        return null;
    }

    /** The member page's "update": a forced full sync, until its end refreshes the card. */
    private void update(ProfileCommunityActivity zone) throws Exception {
        // The update button is on the member page, which change_member_tv opens.
        tap(zone.findViewById(R.id.change_member_tv));
        zone.findViewById(R.id.updateMember).performClick();
        // Clears earlier toasts, so the wait ends only on a toast shown after this click.
        ShadowToast.reset();
        waitFor(host, () -> "同步完成".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The member page's row of this member (the page is made anew when the screen rebuilds itself). */
    static View row(String name) {
        // memberChangeView is read anew on each call. A missing row throws with its name rather
        // than returning null.
        RecyclerView list = ProfileCommunityActivity.memberChangeView.findViewById(R.id.recycler);
        TestHost.layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i).findViewById(R.id.name_tv)).equals(name))
                return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }
}
