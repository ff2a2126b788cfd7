/*
 * Tests of settings, releasing space, downloading all videos and logging out, each starting from
 * AppHost's launcher and login. The static helpers here (logIn, home, drawer, tap, restart,
 * newProcess) are also used by other test classes. newProcess clears the static Config and
 * re-enables the click debouncer, and it resets the course mode and week. A login or restart
 * therefore reads only stored state. Settings are checked in the UI after a restart and also where
 * the training screens read them: the member's setting row and Config.
 */
package com.belnezo.spoz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.data.BLECommunityDeviceData;
import com.belnezo.spoz.data.SettingData;
import com.belnezo.spoz.data.ThirtyAI_RawData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.db.BLECommunityDeviceDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.ThirtyAI_RawDataDB;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.host.AppHost;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** Settings and log out, from the launcher through the login page and the home screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsLogoutTest {
    /**
     * The encrypted account used to file device and raw data rows under this area.
     */
    static final String AREA = ApiEncrypt.encryptData("sunrise@spoz.test");

    /** The launcher, the login page, the home screen once its first sync has ended. */
    static TopicMenuActivity logIn(AppHost host) throws Exception {
        // Static state is reset before logging in, so nothing left by an earlier test leaks into
        // this one.
        newProcess();
        return (TopicMenuActivity) host.logIn();
    }

    static TopicMenuActivity home(AppHost host) throws Exception {
        TopicMenuActivity home = (TopicMenuActivity) host.runUntil(30000, TopicMenuActivity.class);
        // Waits up to 90 s while the progress bar shows the first sync; after that, home is
        // returned as it is.
        long end = System.currentTimeMillis() + 90000;
        while (home.findViewById(R.id.progressBar_ll).getVisibility() == View.VISIBLE && System.currentTimeMillis() < end)
            host.runFor(300);
        return home;
    }

    /** Opens the drawer with its button and taps the item with this title. */
    static void drawer(AppHost host, String title) throws Exception {
        host.drawer(title);
        host.runFor(300);
    }

    static void tap(View v) {
        // Idling the main looper after the click runs any work the click posted before the test
        // reads the result.
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The process ends and starts again from the launcher. */
    static void restart(AppHost host) throws Exception {
        newProcess();
        host.launch();
    }

    /** What a new process holds in memory: the app's one Config made anew, the course mode in memory unset. */
    static void newProcess() {
        // Clears the static field holding the one Config that getInstance hands out, so the next
        // call builds it from stored values.
        ReflectionHelpers.setStaticField(Config.class, "config", null);
        // ButterKnife's debouncer blocks clicks through a static flag, and re-enabling it keeps a
        // tap from a previous test from swallowing the next click.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        MyVariable.CourseMode = 3;
        MyVariable.CourseWeek = 0;
    }

    private static boolean picked(SettingActivity s, int id) {
        // A choice counts as picked when its text is drawn in white.
        return ((TextView) s.findViewById(id)).getCurrentTextColor() == Color.WHITE;
    }

    @Test
    public void settingsAreKeptAcrossARestartAndReadWhereTheyAreUsed() throws Exception {
        AppHost host = new AppHost();
        logIn(host);
        drawer(host, "Settings");
        SettingActivity s = (SettingActivity) host.runUntil(5000, SettingActivity.class);
        tap(s.findViewById(R.id.hard_tv));
        tap(s.findViewById(R.id.lmperial_unit_sw));
        tap(s.findViewById(R.id.full_screen_sw));
        tap(s.findViewById(R.id.sec_15_tv));
        tap(s.findViewById(R.id.detect_toast_sw));
        tap(s.findViewById(R.id.dynamic_group_sw));
        tap(s.findViewById(R.id.daycare_tv));
        // The second tap on daycare raises the week, so the toast reads week 2.
        tap(s.findViewById(R.id.daycare_tv));
        assertEquals("「日照」課程開啟～週數＝2", ShadowToast.getTextOfLatestToast());

        restart(host);
        TopicMenuActivity home = home(host);
        // The dynamic group switch, turned on above, shows the temporary group control on home
        // after the restart.
        assertEquals(View.VISIBLE, home.findViewById(R.id.temporaryGroup).getVisibility());
        drawer(host, "Settings");
        s = (SettingActivity) host.runUntil(5000, SettingActivity.class);
        assertTrue(picked(s, R.id.hard_tv) && picked(s, R.id.sec_15_tv) && picked(s, R.id.daycare_tv));
        assertEquals(s.getString(R.string.Imperial), ((TextView) s.findViewById(R.id.Metric_or_imperial)).getText().toString());
        assertTrue(((CompoundButton) s.findViewById(R.id.full_screen_sw)).isChecked());
        assertTrue(((CompoundButton) s.findViewById(R.id.detect_toast_sw)).isChecked());
        // CourseMode is set to 1 with daycare picked, replacing the 3 that newProcess left.
        assertEquals(1, MyVariable.CourseMode);
        // what the training screens read: the member's setting row, full screen, the next-course countdown
        MemberDataDB db = new MemberDataDB(host.app);
        SettingData setting = db.getSettingData(db.getCurrentMember().getId());
        db.close();
        // Level 1 comes from hard_tv, and the imperial flag from the unit switch.
        assertEquals(1, setting.getLevel());
        assertTrue(setting.isImperialUnit());
        Config config = Config.getInstance(host.app);
        assertTrue(config.getDefault_full_screen() && config.getIsAutoCourse());
        // 15 comes from sec_15_tv; auto course follows from picking a countdown.
        assertEquals(15, config.getAutoCourseSecond());
        // the week goes on from the one kept
        tap(s.findViewById(R.id.daycare_tv));
        assertEquals("「日照」課程開啟～週數＝3", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void releaseSpaceDeletesTheRawDataCacheRecordsAndOfflineCourses() throws Exception {
        AppHost host = new AppHost();
        logIn(host);
        ThirtyAI_RawData raw = new ThirtyAI_RawData();
        raw.setAccount(AREA);
        // The member code is stored plain here, unlike the upload test.
        raw.setMemberCode("A0002");
        raw.setTrainingCode(1700000000L);
        raw.setFile_name("1700000000_A0002.csv");
        raw.setFeatureRecords("1,2,3\n");
        ThirtyAI_RawDataDB rawDB = new ThirtyAI_RawDataDB(host.app);
        rawDB.insertData(raw);
        // Writes the CSV under the files dir's trainingRawData folder, the same file checked
        // below.
        raw.setBuildCSVFile(host.app, raw.getFile_name(), raw.getFeatureRecords());
        File csv = new File(host.app.getFilesDir(), "trainingRawData/" + raw.getFile_name());
        File cached = new File(host.app.getCacheDir(), "page.tmp");
        File course = new File(host.app.getExternalFilesDir(null), "Android/data/com.ideabus.spoz.multiplayer/files/OfflineCourses/Sunrise/2025-01-01.csv");
        // All three files exist before the release, so their absence afterwards shows it deleted
        // them.
        assertTrue(cached.createNewFile() && course.getParentFile().mkdirs() && course.createNewFile() && csv.exists());

        drawer(host, "Settings");
        SettingActivity s = (SettingActivity) host.runUntil(5000, SettingActivity.class);
        tap(s.findViewById(R.id.resource_release_bt));
        assertEquals("已清除紀錄的RawData和離線備份課程", ShadowToast.getTextOfLatestToast());
        // The whole OfflineCourses folder (the course file's grandparent) is gone, along with the
        // CSV and the cache file.
        assertFalse(csv.exists() || cached.exists() || course.getParentFile().getParentFile().exists());
        // The trainingRawData folder itself is kept, only emptied.
        assertTrue(csv.getParentFile().isDirectory());
        // The database row goes too, not just the file.
        assertTrue(rawDB.getItem(1700000000L).isEmpty());
        rawDB.close();
    }

    @Test
    public void downloadAllVideosFetchesEveryVideoWhereTheAppPlaysItFromAndSaysSo() throws Exception {
        AppHost host = new AppHost();
        logIn(host);
        drawer(host, "Settings");
        SettingActivity s = (SettingActivity) host.runUntil(5000, SettingActivity.class);
        VideoDataDB videos = new VideoDataDB(host.app);
        // The count before the download; after it there must be more.
        int before = videos.getLocalAllVideoData().size();    // the home sync brought the course videos only
        tap(s.findViewById(R.id.btnDownload));
        // Waits up to 240 s for any showing dialog; its message must then be the finished text.
        long end = System.currentTimeMillis() + 240000;
        while (!(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) && System.currentTimeMillis() < end)
            host.runFor(300);
        assertEquals("下載完成", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        java.util.List<VideoData> all = videos.getLocalAllVideoData();
        videos.close();
        assertTrue(all.size() + " after " + before, all.size() > before);
        for (VideoData v : all) {
            // Each path is relative, under videoData/ in the files dir, and its file must be
            // non-empty.
            assertTrue(v.getVideoPath(), v.getVideoPath().startsWith("videoData/"));
            assertTrue(v.getVideoPath(), new File(host.app.getFilesDir(), v.getVideoPath()).length() > 0);
        }
    }

    @Test
    public void logOutIsRefusedOfflineAndOnlineWipesTheLocalDataAndShowsTheLoginPage() throws Exception {
        AppHost host = new AppHost();
        logIn(host);
        BLECommunityDeviceDB devices = new BLECommunityDeviceDB(host.app);
        BLECommunityDeviceData device = new BLECommunityDeviceData();
        device.setAccount(AREA);
        device.setIndex(1);
        device.setBind_ble("C0:00:00:00:00:01");
        // One device row for the area, to show that logging out wipes it.
        devices.insertData(device);
        LoginDataDB logins = new LoginDataDB(host.app);
        MemberDataDB members = new MemberDataDB(host.app);

        host.setNetwork(false);
        drawer(host, "Log out");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.app.getString(R.string.are_you_sure_logout), shadowOf(ask).getMessage().toString());
        // Confirming while offline brings a second alert asking for a connection instead of
        // logging out.
        tap(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(host.app.getString(R.string.please_connect_to_the_internet),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refused logout keeps the login and the area's members.
        assertTrue(logins.isLogin());
        assertFalse(members.getDataByAccount(AREA).isEmpty());

        host.setNetwork(true);
        drawer(host, "Log out");
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        // Online, confirming leads to the login page, whose form must have a password field.
        LoginActivity login = (LoginActivity) host.runUntil(10000, LoginActivity.class);
        host.openPage(login.findViewById(R.id.web));
        assertTrue(host.page.contains("name=\"password\""));
        assertTrue(logins.notLogin());
        assertTrue(members.getDataByAccount(AREA).isEmpty());
        // The device row stored above is gone with the login and members.
        assertTrue(devices.getAllDeviceData().isEmpty());
        devices.close();
        members.close();
        logins.close();
    }
}
