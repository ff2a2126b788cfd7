package com.belnezo.spoz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.host.AppHost;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.standin.SpozSensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The daily course from the member zone: the member's course page, a step link downloads the videos and starts the training; a step trained with the sensors is recorded and the next one follows. */
@RunWith(RobolectricTestRunner.class)
public class DailyCourseTest {

    /** From the start: the login page, home, the member made current as the member zone does. */
    static AppHost logIn(String memberCode) throws Exception {
        AppHost host = new AppHost();
        host.logIn();
        MemberDataDB db = new MemberDataDB(host.app);
        MemberZoneTest.waitFor(host, () -> db.memberExists(ApiEncrypt.encryptData(memberCode)));
        db.setCurrent(db.getMember(ApiEncrypt.encryptData(memberCode)));
        db.close();
        return host;
    }

    /** Opens the home screen's drawer and taps the item with this title. */
    static Activity fromDrawer(AppHost host, String title, Class<?> next) throws Exception {
        host.drawer(title);
        return host.runUntil(20000, next);
    }

    /** The member zone's "daily course" button, once the zone has asked for the member's course. */
    static DailyTask openCourse(AppHost host) throws Exception {
        Activity zone = fromDrawer(host, "Member zone", ProfileCommunityActivity.class);
        host.runFor(1500);
        TestHost.tap(zone.findViewById(R.id.DailyCourse_tv));
        return (DailyTask) host.runUntil(20000, DailyTask.class);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aStepLinkDownloadsTheStepsVideosAndTheTrainedStepIsRecordedBeforeTheNext() throws Exception {
        AppHost host = logIn("A0001");
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        SpozSensor mei = new SpozSensor("C0:00:00:00:00:01", "SP01");
        mei.setMotion(0.5, 3000, 2000, 1000, 1400, 5000, 5000);
        mei.startAdvertising(50);
        new SpozSensor("C0:00:00:00:00:02", "SP02").startAdvertising(50);
        WebView web = openCourse(host).findViewById(R.id.web);
        host.openPage(web);
        assertTrue(host.page, host.page.contains("Chen Mei"));
        host.tapLink(web, "start");
        Activity training = host.runUntil(120000, BluetoothActivityCommunity.class);
        ArrayList<VideoData> videos = (ArrayList<VideoData>) training.getIntent().getSerializableExtra("data");
        assertEquals(3, videos.size());
        assertTrue(videos.get(0).getIsVideoPathExist());
        int second = videos.get(1).getVideoCode();

        // the group's sensors found, the safety dialog agreed to, the first step trained
        host.runFor(3000);
        ShadowDialog.getLatestDialog().findViewById(R.id.agree_tv).performClick();
        host.runUntil(3000, PrepareTrainingActivity.class);
        host.playVideo(host.runUntil(6000, TrainingActivityCommunity.class).findViewById(R.id.videoView), 10000);
        host.runUntil(10000, TrainingResultActivityCommunity.class);
        assertTrue(Parameter.IsOpenDailyTask());
        MemberZoneTest.waitFor(host, () -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.game_next_ok) != null);
        String page = GroupTrainingTest.get("/spoz/login/member_daily_task/A0001/en");
        assertTrue(page, page.split("<li class=\"step\">")[1].contains(" - done"));    // the first step
        TestHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.game_next_ok));
        assertEquals(second, ((VideoData) ((ArrayList<VideoData>) host.runUntil(20000, PrepareTrainingActivity.class)
                .getIntent().getSerializableExtra("data")).get(0)).getVideoCode());
    }
}
