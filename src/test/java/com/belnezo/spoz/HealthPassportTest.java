/*
 * Logs in as member A0002, opens the member zone from the drawer and taps its health button; the
 * passport web view must load the member-profile page showing Lin Wei, and its report link must
 * leave a PDF in the public downloads directory.
 */
package com.belnezo.spoz;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.webkit.WebView;

import com.belnezo.spoz.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The member zone's "health passport" shows the current member's passport page, and its report downloads. */
@RunWith(RobolectricTestRunner.class)
public class HealthPassportTest {

    @Test
    public void theHealthButtonShowsTheCurrentMembersPassportAndItsReportDownloads() throws Exception {
        AppHost host = DailyCourseTest.logIn("A0002");
        Activity zone = DailyCourseTest.fromDrawer(host, "Member zone", ProfileCommunityActivity.class);
        TestHost.tap(zone.findViewById(R.id.health_tv));
        WebView web = host.runUntil(20000, HealthPassportActivity.class).findViewById(R.id.web_hp);
        host.openPage(web);
        assertTrue(host.page, host.page.contains("<h1>Lin Wei</h1>"));
        // The passport is served from the member-profile path, not a page of its own.
        assertTrue(host.pageUrl, host.pageUrl.contains("/spoz/login/member_profile/"));

        // its report link: the file goes to the device's downloads through the system's download service
        host.tapLink(web, "report");
        // One second gives the download time to write the file before it is read.
        host.runFor(1000);
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "member_profile.pdf");
        // ISO-8859-1 maps each byte to one character, so the binary PDF decodes without error and
        // its header and text can be matched.
        String report = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(report, report.startsWith("%PDF") && report.contains("(Member profile: Lin Wei)"));
    }
}
