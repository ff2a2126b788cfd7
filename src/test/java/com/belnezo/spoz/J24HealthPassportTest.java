package com.belnezo.spoz;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import com.belnezo.spoz.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J24: the member zone's "health passport" shows the current member's passport page. */
@RunWith(RobolectricTestRunner.class)
public class J24HealthPassportTest {

    @Test
    public void theHealthButtonShowsTheCurrentMembersPassport() throws Exception {
        AppHost host = J19DailyCourseTest.logIn("A0002");
        Activity zone = J19DailyCourseTest.fromDrawer(host, "Member zone", ProfileCommunityActivity.class);
        TestHost.tap(zone.findViewById(R.id.health_tv));
        WebView web = host.runUntil(20000, HealthPassportActivity.class).findViewById(R.id.web_hp);
        host.openPage(web);
        assertTrue(host.page, host.page.contains("<h1>Lin Wei</h1>"));
        assertTrue(host.pageUrl, host.pageUrl.contains("/spoz/login/member_profile/"));
    }
}
