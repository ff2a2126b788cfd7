/*
 * Seeds a device, a login, two members and one video, stores a single training for Alice, opens
 * the drawer's History screen and keeps its only row. The replay test adds a current sensor group
 * binding Alice and Bob, follows the row's replay to the sensor screen, checks its grid, then
 * takes the no-sensor path to the countdown for Alice alone and on to training. Each activity is
 * built by hand from the intent the previous one started, so the main looper is idled before its
 * views are read.
 */
package com.belnezo.spoz;

import static com.belnezo.spoz.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnezo.spoz.data.BLEGroupItemData;
import com.belnezo.spoz.data.BLEGroupNameData;
import com.belnezo.spoz.data.HistoryData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.BLEGroupItemDB;
import com.belnezo.spoz.db.BLEGroupNameDB;
import com.belnezo.spoz.db.HistoryDataDB;
import com.belnezo.spoz.protocol.GlobalCommunity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The history list (drawer "History") with one training of the current member, and the screens
 * its rows open.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * Set in setUp and used by the test: the training's member, the history screen and the list's
     * single row.
     */
    private MemberData alice;
    private HistoryActivity history;
    private View row;

    @Before
    public void setUp() {
        TestHost.device();
        TestHost.login();
        alice = TestHost.member("M1", "Alice", true);

        TestHost.video(100, "A01", "Warm up", 125);

        HistoryData training = new HistoryData();
        training.setMemberId(alice.getId());
        training.setTrainingCode(1715000000000L);
        // Video code 100 is the video seeded above, so the row can show it.
        training.setVideoCode(100);
        training.setDuration(125);
        training.setCalories(12.34f);
        training.setScore(88);
        training.setStartTime("2024-05-06 07:08:09");
        training.setBody_parts("Hand");
        HistoryDataDB historyDataDB = new HistoryDataDB(TestHost.app());
        historyDataDB.insertDataThirty(training);
        historyDataDB.close();

        // The drawer entry yields the intent it started; Robolectric then builds it into a live
        // activity.
        Intent next = TestHost.openFromDrawer("History");
        assertEquals(HistoryActivity.class.getName(), next.getComponent().getClassName());
        history = Robolectric.buildActivity(HistoryActivity.class, next).setup().get();
        // A second of idling lets the list load the stored training before it is laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = history.findViewById(R.id.recycler);
        // Without a layout pass the RecyclerView creates no children, and the count below would be
        // 0.
        TestHost.layout(list);
        assertEquals(1, list.getChildCount());
        row = list.getChildAt(0);
    }

    @Test
    public void replayShowsTheBleGroupAndWithoutSensorsCountsDownForTheCurrentMember() throws Exception {
        MemberData bob = TestHost.member("M2", "Bob", false);
        BLEGroupNameData group = new BLEGroupNameData();
        group.setAccount(TestHost.ACCOUNT);
        group.setGroup_id(5);
        group.setGroup_name("Morning");
        // Marked current; the sensor screen is expected to show this group's bindings.
        group.setIS_CURRENT(1);
        BLEGroupNameDB groupNameDB = new BLEGroupNameDB(TestHost.app());
        groupNameDB.insertData(group);
        groupNameDB.close();
        BLEGroupItemDB groupItemDB = new BLEGroupItemDB(TestHost.app());
        // Alice is bound to slot 3 and Bob to slot 7, so two grid cells should be filled.
        groupItemDB.insertData(item(3, alice));
        groupItemDB.insertData(item(7, bob));
        groupItemDB.close();

        TestHost.tap(row.findViewById(R.id.replay_tv));
        Intent next = shadowOf(history).getNextStartedActivity();
        assertEquals(BluetoothActivityCommunity.class.getName(), next.getComponent().getClassName());
        BluetoothActivityCommunity ble = Robolectric.buildActivity(BluetoothActivityCommunity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        BluetoothActivityCommunityView board = ble.findViewById(R.id.ble_community_layout);
        View first = board.findViewById(R.id.cell_sp_tv);
        assertEquals("SP03", text(first));
        assertEquals("Alice", text(((View) first.getParent()).findViewById(R.id.cell_name_tv)));
        // Only the two bound slots are visible.
        assertEquals(2, visibleCells(board));

        TestHost.tap(ble.findViewById(R.id.noble_tv));
        TestHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.agree_tv));
        Intent prepare = shadowOf(ble).getNextStartedActivity();
        assertEquals(PrepareTrainingActivity.class.getName(), prepare.getComponent().getClassName());
        // With no sensors the countdown is told so and gets one player, and that bound player is
        // Alice.
        assertTrue(prepare.getBooleanExtra("noBle", false));
        assertEquals(1, prepare.getIntExtra("player", 0));
        assertEquals(alice.getId(), GlobalCommunity.getBindPlayerData().get(0).getMemberData().getId());

        PrepareTrainingActivity countdown = Robolectric.buildActivity(PrepareTrainingActivity.class, prepare).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", text(countdown.findViewById(R.id.countdown_tv)));
        assertNotNull(((ImageView) countdown.findViewById(R.id.image_frame)).getDrawable());
        // Up to six seconds covers the countdown before training is started.
        Intent training = TestHost.waitForStartedActivity(countdown, 6000);
        assertEquals(TrainingActivityCommunity.class.getName(), training.getComponent().getClassName());
    }

    /**
     * Builds a binding in group 5 under the test account; the bind name is "SP" plus the index,
     * e.g. index 3 gives "SP3", and the member is referenced by encoded member code.
     */
    private static BLEGroupItemData item(int index, MemberData member) {
        BLEGroupItemData item = new BLEGroupItemData();
        item.setIndex(index);
        item.setGroup_id(5);
        item.setAccount(TestHost.ACCOUNT);
        item.setBind_ble("SP" + index);
        item.setMemberCode(member.getMemberCode_Encode());
        return item;
    }

    /**
     * Counts VISIBLE cells row by row; every child of the board is cast to a ViewGroup, so it must
     * be a row of cells.
     */
    private static int visibleCells(BluetoothActivityCommunityView board) {
        int n = 0;
        for (int r = 0; r < board.getChildCount(); r++) {
            ViewGroup line = (ViewGroup) board.getChildAt(r);
            for (int c = 0; c < line.getChildCount(); c++)
                if (line.getChildAt(c).getVisibility() == View.VISIBLE) n++;
        }
        return n;
    }
}
