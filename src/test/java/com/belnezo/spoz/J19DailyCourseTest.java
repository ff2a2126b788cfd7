package com.belnezo.spoz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** J19: the daily course from the member zone: the member's course page, a step link downloads the videos and starts the training. */
@RunWith(RobolectricTestRunner.class)
public class J19DailyCourseTest {

    /** From the start: the login page, home, the member made current as the member zone does. */
    static AppHost logIn(String memberCode) throws Exception {
        AppHost host = new AppHost();
        host.logIn();
        MemberDataDB db = new MemberDataDB(host.app);
        J15MemberZoneTest.waitFor(host, () -> db.memberExists(ApiEncrypt.encryptData(memberCode)));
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
    public void aStepLinkDownloadsTheStepsVideosAndStartsTheTraining() throws Exception {
        AppHost host = logIn("A0001");
        WebView web = openCourse(host).findViewById(R.id.web);
        host.openPage(web);
        assertTrue(host.page, host.page.contains("Chen Mei"));
        host.tapLink(web, "start");
        Activity training = host.runUntil(120000, BluetoothActivityCommunity.class);
        ArrayList<VideoData> videos = (ArrayList<VideoData>) training.getIntent().getSerializableExtra("data");
        assertEquals(3, videos.size());
        assertTrue(videos.get(0).getIsVideoPathExist());
    }
}
