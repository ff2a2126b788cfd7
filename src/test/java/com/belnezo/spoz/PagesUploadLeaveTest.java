/*
 * Robolectric tests that start from AppHost's launcher and login: About's news link, the page
 * picked by the PAGE extra, raw training data stored offline and uploaded later, and the two ways
 * of leaving the home screen. Login, drawer, tap and restart come from SettingsLogoutTest, so each
 * login first resets the in-memory Config and course mode. The two leaving tests share
 * sensorBound. It seeds one held sensor and one bind record, and sets both download stop flags to
 * false. That way the assertions afterwards can only pass if the app cleared or set them.
 */
package com.belnezo.spoz;

import static com.belnezo.spoz.SettingsLogoutTest.drawer;
import static com.belnezo.spoz.SettingsLogoutTest.logIn;
import static com.belnezo.spoz.SettingsLogoutTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.data.BodyBindRecordData;
import com.belnezo.spoz.data.ThirtyAI_RawData;
import com.belnezo.spoz.db.BodyBindRecordDB;
import com.belnezo.spoz.db.ThirtyAI_RawDataDB;
import com.belnezo.spoz.host.AppHost;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.service.AllVideoDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.net.HttpURLConnection;
import java.net.URL;

import util.DownloadUtil;

/** Web pages and About, uploads of what was made offline, leaving the app; each from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class PagesUploadLeaveTest {

    @Test
    public void aboutFromTheDrawerOpensTheNewsPageOfTheServer() throws Exception {
        // Each test builds its own AppHost and logs in anew, so no screen or database state
        // carries over between tests.
        AppHost host = new AppHost();
        logIn(host);
        drawer(host, "About");
        AboutActivity about = (AboutActivity) host.runUntil(5000, AboutActivity.class);
        tap(about.findViewById(R.id.about_news_tv));
        CommonWebViewActivity news = (CommonWebViewActivity) host.runUntil(5000, CommonWebViewActivity.class);
        host.openPage(news.findViewById(R.id.web));
        assertEquals("News", ((TextView) news.findViewById(R.id.title_tv)).getText().toString());
        // pageUrl is the URL the host last opened in the WebView, so this checks the address the
        // news screen built, with the language at its end.
        assertEquals("http://127.0.0.1:18080/spoz/api/get_latest_news/spoz/en", host.pageUrl);
        assertFalse(host.page, host.page.contains("Not found"));
    }

    @Test
    public void eachPageNumberShowsItsTitleAndLoadsItsPage() {
        // Row i is what PAGE = i must show: the title in column 0 and the loaded URL in column 1,
        // so reordering rows breaks the pairing.
        String[][] pages = {
                {"Exchange", "https://health.vendor.example/shop/index.php?route=product/category&path=60"},
                {"Leaderboard", "http://127.0.0.1:18080/spoz/login/member_training_video/101/en"},
                {"News", "http://127.0.0.1:18080/spoz/api/get_latest_news/spoz/en"},
                {"Instructions", "https://www.fitness-brand.example/manual-en.html"},
                {"Buy", "https://store-tw.example/item/M53487582.htm"}};
        TestHost.device();
        for (int page = 0; page < pages.length; page++) {
            // videoCode 101 goes with every page, and only the leaderboard URL carries it.
            Intent intent = new Intent(TestHost.app(), CommonWebViewActivity.class).putExtra("PAGE", page).putExtra("videoCode", 101);
            // setup() runs create, start and resume, so the WebView has been told to load by the
            // time its last loaded URL is read.
            CommonWebViewActivity web = Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup().get();
            assertEquals(pages[page][0], ((TextView) web.findViewById(R.id.title_tv)).getText().toString());
            assertEquals(pages[page][1], shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
        }
    }

    @Test
    public void rawDataRecordedOfflineIsUploadedOnceTheNetworkIsBack() throws Exception {
        AppHost host = new AppHost();
        logIn(host);
        // The row is stored with the network off, so no upload can take it before the restart
        // below.
        host.setNetwork(false);
        // what a training leaves while offline: its members' raw data, not uploaded
        long code = System.currentTimeMillis() / 1000;
        ThirtyAI_RawData raw = new ThirtyAI_RawData();
        raw.setAccount(SettingsLogoutTest.AREA);
        raw.setMemberCode(ApiEncrypt.encryptData("A0002"));
        raw.setTrainingCode(code);
        raw.setVideoCode(101);
        raw.setBody_parts("Hand");
        raw.setFile_name(code + "_A0002.csv");
        raw.setFeatureRecords("1,0.5,0.25\n2,0.75,0.5\n");
        ThirtyAI_RawDataDB db = new ThirtyAI_RawDataDB(host.app);
        db.insertData(raw);

        host.setNetwork(true);
        // The restart resets in-memory state and relaunches, and the launch path is what picks up
        // rows not yet uploaded.
        SettingsLogoutTest.restart(host);
        // Polls in 300 ms steps for up to 30 s until no row is left unuploaded; the assertion
        // below then fails if time ran out.
        long end = System.currentTimeMillis() + 30000;
        while (!db.getUnUploadData().isEmpty() && System.currentTimeMillis() < end)
            host.runFor(300);
        assertTrue(db.getUnUploadData().isEmpty());
        db.close();
        // Fetching the file by its name from the server's public folder shows that the upload
        // reached the server, not just that the row was marked.
        HttpURLConnection file = (HttpURLConnection) new URL("http://127.0.0.1:18080/public_html/trainingRawData/" + raw.getFile_name()).openConnection();
        assertEquals(200, file.getResponseCode());
    }

    @Test
    public void backOnHomeAsksAndLeavingDisconnectsTheSensorsAndEndsTheProcess() throws Exception {
        AppHost host = new AppHost();
        TopicMenuActivity home = logIn(host);
        sensorBound(home);
        // Only the key-down of Back is sent; it brings up the leave dialog.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.enter_tv));
        host.runFor(1000);
        assertTrue(home.isFinishing());
        // After leaving, the held sensor list is empty, both download stop flags are set and the
        // process is killed.
        assertTrue(Global.baseProtocolList.isEmpty());
        assertTrue(DownloadUtil.closeResponseDownloadRequest && AllVideoDownloadService.stopDownload);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        BodyBindRecordDB binds = new BodyBindRecordDB(host.app);
        // Leaving also removes the bind record that sensorBound stored.
        assertTrue(binds.getAllData().isEmpty());
        binds.close();
    }

    @Test
    public void theHomeKeyClosesTheScreenAndDisconnectsTheSensors() throws Exception {
        AppHost host = new AppHost();
        TopicMenuActivity home = logIn(host);
        sensorBound(home);
        // The home key brings no dialog; the screen finishes and the sensors and downloads stop
        // without a process kill being checked.
        host.pressHome();
        assertTrue(home.isFinishing());
        assertTrue(Global.baseProtocolList.isEmpty());
        assertTrue(DownloadUtil.closeResponseDownloadRequest && AllVideoDownloadService.stopDownload);
    }

    /** A sensor the screen holds, bound to a body part as the pairing leaves it. */
    private static void sensorBound(TopicMenuActivity home) {
        Global.addBaseList(home, "00:11:22:33:44:01");
        BodyBindRecordData bind = new BodyBindRecordData();
        bind.setMac("00:11:22:33:44:01");
        BodyBindRecordDB binds = new BodyBindRecordDB(home);
        binds.insertData(bind);
        binds.close();
        // Both flags start false, so a true value after leaving can only come from the app.
        DownloadUtil.closeResponseDownloadRequest = false;
        AllVideoDownloadService.stopDownload = false;
    }
}
