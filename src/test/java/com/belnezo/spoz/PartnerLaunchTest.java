/*
 * Seeds a stored login and one member of community 1511, then launches the app as a partner app
 * does. The launch carries a time, a JSON data extra with the encrypted account and member code,
 * and a URL. The daily course screen must open and load that URL unchanged. The account and member
 * code are encrypted with ApiEncrypt on both sides, so the launch data matches the stored rows.
 * The stored member must still be the current one afterwards.
 */
package com.belnezo.spoz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.host.AppHost;
import com.belnezo.spoz.preferences.GuidePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** A partner app launches the app for a member of the stored area: it goes to that member's daily course. */
@RunWith(RobolectricTestRunner.class)
public class PartnerLaunchTest {

    @Test
    public void aLaunchWithTheMembersDataOpensTheDailyCourse() throws Exception {
        AppHost host = new AppHost();
        GuidePreferences.setReadGuide(host.app);
        String sunrise = ApiEncrypt.encryptData("sunrise@spoz.test");
        LoginDataDB logins = new LoginDataDB(host.app);
        // The login uses the same encrypted account and the same 1511 that the member row carries
        // below.
        logins.insertData(new LoginData(sunrise, ApiEncrypt.encryptData("spoz1234"), ApiEncrypt.encryptData("Sunrise Community"), "1511", ""));
        logins.close();
        MemberData m = new MemberData();    // the member as the last sync stored it
        m.setAccount(sunrise);
        m.setMemberCode(ApiEncrypt.encryptData("A0001"));
        m.setName(ApiEncrypt.encryptData("Chen Mei"));
        m.setPassword("");
        m.setBirthday("1948-05-12");
        m.setCommunityId("1511");
        // The sync time is now, so the stored member looks freshly synced at launch.
        m.setSyncTime(Calendar.getInstance().getTime());
        m.setMember_status("");
        MemberDataDB members = new MemberDataDB(host.app);
        members.insertData(m);

        // The data extra is built by string concatenation, and memberCode is the member's stored
        // encrypted code.
        host.launch(new Intent().putExtra("time", System.currentTimeMillis())
                .putExtra("data", "{\"account\":\"" + sunrise + "\",\"memberCode\":\"" + m.getMemberCode_Encode() + "\"}")
                .putExtra("url", "http://127.0.0.1:18080/spoz/login/member_daily_task/A0001/en"));
        // Waits up to 20 s for the daily course screen.
        DailyTask course = (DailyTask) host.runUntil(20000, DailyTask.class);

        // The name is stored encrypted and read back decoded.
        assertEquals("Chen Mei", members.getCurrentMember().getName_Decode());
        members.close();
        WebView web = course.findViewById(R.id.web);
        assertEquals("http://127.0.0.1:18080/spoz/login/member_daily_task/A0001/en", shadowOf(web).getLastLoadedUrl());
    }
}
