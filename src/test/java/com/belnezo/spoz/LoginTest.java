/*
 * Logs in through the login page in LoginActivity's WebView, once with the right password and once
 * with a wrong one. The helper marks the guide as read before launch and waits up to 15 s for the
 * login screen. It then opens the page, fills the account and password fields, submits the form
 * and returns the host. With the right password, home must open and the area's three members must
 * reach the member table. With the wrong one, the app must stay on login, show the error on the
 * page and store no login.
 */
package com.belnezo.spoz;

import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.host.AppHost;
import com.belnezo.spoz.preferences.GuidePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The login through the stand-in's login page in the login screen's WebView. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private AppHost logIn(String password) throws Exception {
        AppHost host = new AppHost();
        GuidePreferences.setReadGuide(host.app);
        host.launch();
        WebView web = host.runUntil(15000, LoginActivity.class).findViewById(R.id.web);
        host.openPage(web);
        host.submitForm(web, Map.of("account", "sunrise@spoz.test", "password", password));
        return host;
    }

    @Test
    public void theRightPasswordReachesHomeWithTheAreasMembers() throws Exception {
        AppHost host = logIn("spoz1234");
        host.runUntil(20000, TopicMenuActivity.class);
        MemberDataDB db = new MemberDataDB(host.app);
        List<String> names = new ArrayList<>();
        long end = System.currentTimeMillis() + 20000;
        // Members may arrive after home opens, so the table is re-read every 500 ms of host time
        // until all three names are present or 20 s of wall time pass. clear() keeps each read
        // from adding to the previous one.
        while (!names.containsAll(List.of("Chen Mei", "Lin Wei", "Wang Hua")) && System.currentTimeMillis() < end) {
            host.runFor(500);
            names.clear();
            for (MemberData m : db.getDataByAccount(ApiEncrypt.encryptData("sunrise@spoz.test")))
                names.add(m.getName_Decode());
        }
        // The names read last are the failure message, so a timeout shows what did arrive.
        assertTrue(names.toString(), names.containsAll(List.of("Chen Mei", "Lin Wei", "Wang Hua")));
        db.close();
    }

    @Test
    public void aWrongPasswordStaysOnTheLoginPage() throws Exception {
        AppHost host = logIn("wrong");
        // Gives the page one second of host time to answer before the screen, the page text and
        // the stored login are checked.
        host.runFor(1000);
        assertTrue(host.current() instanceof LoginActivity);
        assertTrue(host.page.contains("Wrong account or password."));
        LoginDataDB db = new LoginDataDB(host.app);
        assertTrue(db.notLogin());
        db.close();
    }
}
