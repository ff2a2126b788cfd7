package com.belnezo.spoz;

import static com.belnezo.spoz.TestHost.tap;
import static com.belnezo.spoz.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

import com.belnezo.spoz.data.DailyData;
import com.belnezo.spoz.db.FourteenDayCourseDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.OfflineCourseDB;
import com.belnezo.spoz.host.AppHost;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.Parameter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

/** The offline course: its 14 days come down at the login, offline the member zone reads today's, after 14 days offline it asks for the network, and what was trained offline goes up once online. */
@RunWith(RobolectricTestRunner.class)
public class OfflineCourseTest {

    @Test
    public void theCourseComesDownIsReadOfflineAsksForTheNetworkAfterFourteenDaysAndItsResultsGoUpOnline() throws Exception {
        AppHost host = DailyCourseTest.logIn("A0001");
        MemberDataDB members = new MemberDataDB(host.app);
        String id = members.getCurrentMember().getArea_Member_Id();
        members.close();
        FourteenDayCourseDB course = new FourteenDayCourseDB(host.app);
        MemberZoneTest.waitFor(host, () -> course.dataExists(1, id) && course.dataExists(14, id));

        // the day's videos come to the device when its first step is started online (DailyCourseTest's path); back through the course page and the member zone, home
        WebView daily = DailyCourseTest.openCourse(host).findViewById(R.id.web);
        host.openPage(daily);
        host.tapLink(daily, "start");
        tap(host.runUntil(120000, BluetoothActivityCommunity.class).findViewById(R.id.back_iv));
        tap(host.runUntil(10000, DailyTask.class).findViewById(R.id.start_bt));
        Activity zone = host.runUntil(10000, ProfileCommunityActivity.class);
        zone.runOnUiThread(((ProfileCommunityActivity) zone)::setBackPageClick);
        host.runUntil(10000, TopicMenuActivity.class);

        host.setNetwork(false);
        zone = DailyCourseTest.fromDrawer(host, "Member zone", ProfileCommunityActivity.class);
        host.runFor(3000);
        List<Integer> today = new ArrayList<>();
        for (DailyData step : Parameter.dailyData)
            today.add(step.getVideoCode());
        // Chen Mei's course on the stand-in: three days in turn from 2025-01-06
        List<List<Integer>> days = List.of(List.of(100, 101, 204), List.of(101, 204, 302), List.of(204, 302, 400));
        assertEquals(days.get((int) (ChronoUnit.DAYS.between(LocalDate.of(2025, 1, 6), LocalDate.now()) % 3)), today);

        // today's course offline from the member zone's "daily course", its first step trained without sensors: the result screen queues the day's row
        tap(zone.findViewById(R.id.DailyCourse_tv));
        tap(host.runUntil(20000, BluetoothActivityCommunity.class).findViewById(R.id.noble_tv));
        ShadowDialog.getLatestDialog().findViewById(R.id.agree_tv).performClick();
        host.runUntil(3000, PrepareTrainingActivity.class);
        host.playVideo(host.runUntil(6000, TrainingActivityCommunity.class).findViewById(R.id.videoView), 10000);
        host.runUntil(10000, TrainingResultActivityCommunity.class);
        OfflineCourseDB queue = new OfflineCourseDB(host.app);
        MemberZoneTest.waitFor(host, () -> !queue.getUnUploadItem().isEmpty());

        // the next step comes up, and the user leaves the course there for the home screen
        MemberZoneTest.waitFor(host, () -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.game_next_ok) != null);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.game_next_ok));
        tap(host.runUntil(20000, PrepareTrainingActivity.class).findViewById(R.id.back_iv));
        tap(host.runUntil(10000, MainActivity.class).findViewById(R.id.menu_iv));
        host.runUntil(10000, TopicMenuActivity.class);

        // fifteen days offline since the download
        host.app.getSharedPreferences("spoz_config", 0).edit().putInt("LAST_OFFLINE_DAYS", 15).commit();
        zone = DailyCourseTest.fromDrawer(host, "Member zone", ProfileCommunityActivity.class);
        host.runFor(3000);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("離線課程提示", text(ask.findViewById(R.id.title_tv)));
        tap(ask.findViewById(R.id.dialog_agree));    // read again: the count starts anew
        assertEquals(0, Config.getInstance(host.app).getLastOfflineDays());

        // online again, the member zone sends it (set_ai_offline_course): the course page has the step done
        host.setNetwork(true);
        zone.runOnUiThread(((ProfileCommunityActivity) zone)::setBackPageClick);
        host.runUntil(5000, TopicMenuActivity.class);
        WebView web = DailyCourseTest.openCourse(host).findViewById(R.id.web);
        MemberZoneTest.waitFor(host, () -> queue.getUnUploadItem().isEmpty());
        host.openPage(web);
        assertTrue(host.page, host.page.contains("%22video_code%22%3A" + today.get(0) + "%2C%22is_finished%22%3A1"));
    }
}
