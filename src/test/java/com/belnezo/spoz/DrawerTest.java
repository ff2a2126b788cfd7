/*
 * Robolectric tests of screens reached from the home drawer: About, with its guide, and the member
 * zone. setUp prepares the device and a logged-in account through TestHost before each test. Each
 * screen is built from the Intent the drawer would start, so a test checks both where the drawer
 * leads and what the screen shows. The member-zone tests seed members and training history in the
 * databases, then check the shown week totals and profile, and what a member added or edited
 * through the forms is stored as.
 */
package com.belnezo.spoz;

import static com.belnezo.spoz.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.belnezo.spoz.data.HistoryData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.HistoryDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.service.AllVideoDownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;

/**
 * Screens the home screen's drawer opens for a logged-in area.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Before
    public void setUp() {
        // Runs before each test, so every test begins on a prepared device with the account logged
        // in.
        TestHost.device();
        TestHost.login();
    }

    @Test
    public void aboutShowsTheVersionAndReopensTheGuide() {
        // openFromDrawer gives back the Intent the drawer item fires, without starting it.
        Intent next = TestHost.openFromDrawer("About");
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        assertEquals("SPOZ " + BuildConfig.VERSION_NAME, text(about.findViewById(R.id.about_version_tv)));

        TestHost.tap(about.findViewById(R.id.about_guide_tv));
        Intent guide = shadowOf(about).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        // The "about" extra is what tells the guide it was opened from About.
        assertTrue(guide.getBooleanExtra("about", false));

        // the guide shown from About closes back to it, with no download and no login
        GuideActivity guideScreen = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        // A guide opened from About starts no AllVideoDownloadService.
        assertNull(TestHost.startedService(guideScreen, AllVideoDownloadService.class));
        assertEquals(guideScreen.getString(R.string.skip), text(guideScreen.findViewById(R.id.next_tv)));
        TestHost.tap(guideScreen.findViewById(R.id.next_tv));
        // The guide finishing and starting nothing means it returns to About without going on to a
        // login screen.
        assertTrue(guideScreen.isFinishing());
        assertNull(shadowOf(guideScreen).getNextStartedActivity());
    }

    @Test
    public void memberZoneShowsTheCurrentMemberAndStoresAMemberAddedThroughItsForm() {
        MemberData alice = TestHost.member("M1", "Alice", true);
        HistoryDataDB history = new HistoryDataDB(TestHost.app());
        for (int i = 0; i < 2; i++) {    // two trainings this week: 100 and 50 kcal, 80 and 60 correct
            HistoryData training = new HistoryData();
            training.setMemberId(alice.getId());
            training.setTrainingCode(1715000000000L + i);
            training.setCalories(100 - 50 * i);
            training.setCorrect(80 - 20 * i);
            // The end time is one second before now, so both trainings fall in the current week.
            training.setEndTime(HistoryData.DATE_TIME_FORMAT.format(new Date(System.currentTimeMillis() - 1000)));
            history.insertDataThirty(training);
        }
        history.close();
        ProfileCommunityActivity zone = openMemberZone();
        assertEquals("Alice", text(zone.findViewById(R.id.name_tv)));
        MemberInfoView info = ProfileCommunityActivity.memberInfoView;
        // 100 + 50 kcal gives 150.
        assertEquals("150 kcal", text(info.findViewById(R.id.member_info_week_cal_tv)));
        // The average of 80 and 60 is 70, shown with one decimal.
        assertEquals("70.0 %", text(info.findViewById(R.id.member_info_week_correct_tv)));
        // The member was created with true as TestHost.member's last argument, and it shows as the
        // member_woman string.
        assertEquals(zone.getString(R.string.member_woman), text(info.findViewById(R.id.member_info_gender_tv)));
        assertEquals("170 cm", text(info.findViewById(R.id.member_info_height_tv)));
        assertEquals("65 kg", text(info.findViewById(R.id.member_info_weight_tv)));
        // The birthday is shown in slash-separated year/month/day form.
        assertEquals("1950/03/04", text(info.findViewById(R.id.member_info_birthday_tv)));

        TestHost.tap(zone.findViewById(R.id.add_member_tv));
        // The add form is read from a static field that the tap fills in.
        MemberAddView form = ProfileCommunityActivity.memberAddView;
        ((EditText) form.findViewById(R.id.member_add_name_et)).setText("Bob");
        ((EditText) form.findViewById(R.id.member_add_height_et)).setText("182");
        ((EditText) form.findViewById(R.id.member_add_weight_et)).setText("79");
        TestHost.tap(form.findViewById(R.id.member_add_confirm_tv));

        MemberDataDB db = new MemberDataDB(zone);
        ArrayList<MemberData> members = db.getDataByAccount(TestHost.ACCOUNT);
        db.close();
        assertEquals(2, members.size());
        // Index 1 holds the member added after the seeded one.
        MemberData bob = members.get(1);
        assertEquals("Bob", bob.getName_Decode());
        assertEquals(182, bob.getHeight());
        assertEquals(79, bob.getWeight());
        // The form gets no gender input here, and the stored member still has a true gender.
        assertTrue(bob.getGender());
        // the member just added is the one shown now
        assertEquals("Bob", text(zone.findViewById(R.id.name_tv)));
        assertEquals("182 cm", text(info.findViewById(R.id.member_info_height_tv)));
    }

    @Test
    public void memberZoneEditsAMemberTheServerHasAsAnUpdate() {
        MemberData alice = TestHost.member("M1", "Alice", true);
        ProfileCommunityActivity zone = openMemberZone();

        TestHost.tap(zone.findViewById(R.id.change_member_tv));
        MemberChangeView change = ProfileCommunityActivity.memberChangeView;
        RecyclerView list = change.findViewById(R.id.recycler);
        TestHost.layout(list);
        // The only row belongs to the seeded member, and its edit button opens the form filled
        // with that member's data.
        TestHost.tap(list.getChildAt(0).findViewById(R.id.edit_tv));
        EditText height = change.findViewById(R.id.member_add_height_et);
        // The form is prefilled with the stored height of 170.
        assertEquals("170", height.getText().toString());
        height.setText("175");
        TestHost.tap(change.findViewById(R.id.member_add_confirm_tv));

        MemberDataDB db = new MemberDataDB(zone);
        MemberData edited = db.getMember(alice.getMemberCode_Encode());
        db.close();
        assertEquals(175, edited.getHeight());
        assertEquals("Alice", edited.getName_Decode());
        // A member the server already has is saved as an uploaded update: upload is set, add is
        // cleared and insUpload is 0.
        assertTrue(edited.isUpload());
        assertFalse(edited.isAdd());
        assertEquals(0, edited.getInsUpload());
        assertEquals("175 cm", text(ProfileCommunityActivity.memberInfoView.findViewById(R.id.member_info_height_tv)));
    }

    private static ProfileCommunityActivity openMemberZone() {
        Intent next = TestHost.openFromDrawer("Member zone");
        assertEquals(ProfileCommunityActivity.class.getName(), next.getComponent().getClassName());
        ProfileCommunityActivity zone = Robolectric.buildActivity(ProfileCommunityActivity.class, next).setup().get();
        // Idling the main looper runs work posted during setup before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        return zone;
    }
}
