package com.belnezo.spoz;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.host.AppHost;
import com.belnezo.spoz.preferences.GuidePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** J19: the daily course from the member zone: the member's course page in DailyTask. */
@RunWith(RobolectricTestRunner.class)
public class J19DailyCourseTest {

    /** From the start: the login page, home, the member made current as the member zone does. */
    static AppHost logIn(String memberCode) throws Exception {
        AppHost host = new AppHost();
        GuidePreferences.setReadGuide(host.app);
        host.launch();
        WebView web = host.runUntil(15000, LoginActivity.class).findViewById(R.id.web);
        host.openPage(web);
        host.submitForm(web, Map.of("account", "sunrise@spoz.test", "password", "spoz1234"));
        host.runUntil(20000, TopicMenuActivity.class);
        MemberDataDB db = new MemberDataDB(host.app);
        long end = System.currentTimeMillis() + 90000;
        RecyclerView drawer = host.current().findViewById(R.id.recycler);
        while ((drawer.getAdapter() == null || !db.memberExists(ApiEncrypt.encryptData(memberCode))) && System.currentTimeMillis() < end)
            host.runFor(300);    // the home screen builds its drawer once the sync is done
        assertTrue(host.texts().toString(), drawer.getAdapter() != null);
        db.setCurrent(db.getMember(ApiEncrypt.encryptData(memberCode)));
        db.close();
        return host;
    }

    /** Opens the home screen's drawer and taps the item with this title. */
    static Activity fromDrawer(AppHost host, String title, Class<?> next) throws Exception {
        Activity home = host.current();
        TestHost.tap(home.findViewById(R.id.menu_iv));
        RecyclerView drawer = home.findViewById(R.id.recycler);
        TestHost.layout(drawer);
        for (int i = 0; i < drawer.getChildCount(); i++) {
            if (TestHost.text(drawer.getChildAt(i).findViewById(R.id.title_tv)).equals(title)) {
                TestHost.tap(drawer.getChildAt(i));
                return host.runUntil(20000, next);
            }
        }
        throw new AssertionError("no drawer item " + title);
    }

    /** The member zone's "daily course" button, once the zone has asked for the member's course. */
    static DailyTask openCourse(AppHost host) throws Exception {
        Activity zone = fromDrawer(host, "Member zone", ProfileCommunityActivity.class);
        host.runFor(1500);
        TestHost.tap(zone.findViewById(R.id.DailyCourse_tv));
        return (DailyTask) host.runUntil(20000, DailyTask.class);
    }

    @Test
    public void theMembersDailyCoursePageOpensInTheDailyTaskScreen() throws Exception {
        AppHost host = logIn("A0001");
        WebView web = openCourse(host).findViewById(R.id.web);
        host.openPage(web);
        assertTrue(host.page, host.page.contains("Chen Mei") && host.page.contains("id=\"start\""));
    }
}
