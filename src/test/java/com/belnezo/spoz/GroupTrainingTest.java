package com.belnezo.spoz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belnezo.spoz.data.BLEGroupItemData;
import com.belnezo.spoz.data.HistoryData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.db.BLEGroupItemDB;
import com.belnezo.spoz.db.BaseDB;
import com.belnezo.spoz.db.HistoryDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.ThirtyAI_RawDataDB;
import com.belnezo.spoz.host.AppHost;
import com.belnezo.spoz.preferences.GuidePreferences;
import com.belnezo.spoz.standin.BackendStandIn;
import com.belnezo.spoz.standin.SpozSensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * From the launcher: the area logs in, opens the daily course's first video and trains it
 * with the group's sensors (Chen Mei's SP01 moving, Lin Wei's SP02 lying still) or alone; the
 * result screen, its ranking dialog, the leaderboard and the share; the sensor screen's parts,
 * pages and leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupTrainingTest {
    private final AppHost host;

    public GroupTrainingTest() throws Exception {
        host = new AppHost();
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 500000, 500000);
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        GuidePreferences.setReadGuide(host.app);
    }

    @Test
    public void theGroupTrainsWithItsSensorsAndTheStandInKeepsTheScoresShown() throws Exception {
        TrainingResultActivityCommunity result = trainWithTheGroup();
        View page = result.<ViewPager>findViewById(R.id.view_pager).getChildAt(0);
        assertTrue(page instanceof TrainingResultActivityCommunityView);
        View first = page.findViewById(R.id.result_ranking_1), second = page.findViewById(R.id.result_ranking_2);
        assertEquals("Chen Mei", text(first, R.id.textUser));
        assertEquals("Lin Wei", text(second, R.id.textUser));
        assertTrue(Double.parseDouble(text(first, R.id.textPoint)) > 0);
        assertEquals(0, Double.parseDouble(text(second, R.id.textPoint)), 0);

        // the stand-in holds the moving member's record of this training with the score shown;
        // the still one burnt nothing, so the app keeps its record home
        host.runFor(2000);
        long code = result.getIntent().getLongExtra("trainCode", 0);
        HistoryDataDB historyDB = new HistoryDataDB(host.app);
        List<HistoryData> rows = historyDB.getDataWhere("training_code=?", new String[]{String.valueOf(code)});
        historyDB.close();
        assertEquals(2, rows.size());
        HistoryData mei = rows.get(0).getScore() > 0 ? rows.get(0) : rows.get(1);
        assertEquals(text(first, R.id.textPoint), String.valueOf(mei.getScore()));
        assertTrue(mei.isUpload());
        String profile = get("/spoz/login/member_profile/A0001/en");
        assertTrue(profile, profile.contains("<td>" + mei.getStartTime() + "</td><td>Arm circles</td><td>Hand</td><td>"
                + mei.getScore() + "</td><td>"));
        // the raw-data CSVs went by FTP and are listed
        ThirtyAI_RawDataDB rawDB = new ThirtyAI_RawDataDB(host.app);
        assertEquals(0, rawDB.getUnUploadData().size());
        rawDB.close();
    }

    @Test
    public void withoutSensorsTheCurrentMemberTrainsAlone() throws Exception {
        Activity sensors = toTheSensors();
        TestHost.tap(sensors.findViewById(R.id.noble_tv));
        ShadowDialog.getLatestDialog().findViewById(R.id.agree_tv).performClick();
        TrainingResultActivityCommunity result = train();
        MemberDataDB db = new MemberDataDB(host.app);
        String current = db.getCurrentMember().getName_Decode();
        db.close();
        View page = result.<ViewPager>findViewById(R.id.view_pager).getChildAt(0);
        assertEquals(current, text(page.findViewById(R.id.result_ranking_1), R.id.textUser));
        assertEquals(View.INVISIBLE, page.findViewById(R.id.result_ranking_2).getVisibility());
    }

    @Test
    public void theResultShowsTheRankLeadsToTheLeaderboardAndSharesItsImage() throws Exception {
        TrainingResultActivityCommunity result = trainWithTheGroup();
        host.runFor(2000);
        AlertDialog rank = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rank.isShowing());
        String message = ((TextView) rank.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.startsWith("Chen Mei    "));

        result.findViewById(R.id.share_iv).performClick();
        Intent chooser = shadowOf(host.app).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("androidx.multidex.fileProvider", image.getAuthority());
        assertTrue(new File(result.getExternalCacheDir(), "training_share.jpg").length() > 0);

        rank.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        WebView web = host.runUntil(5000, CommonWebViewActivity.class).findViewById(R.id.web);
        host.openPage(web);
        assertTrue(host.page, host.page.contains("<td>Chen Mei</td>"));
    }

    @Test
    public void theSensorScreenKeepsToTheVideosPartsAndItsPagesAndLetsGoWhenLeft() throws Exception {
        // the first video has no hand feature here, and the current group has 22 bound slots
        Activity sensors = toTheSensors(() -> {
            new BaseDB(host.app).getWritableDatabase().delete("videoFeature", "video_code = ? and part = ?", new String[]{"100", "Hand"});
            BLEGroupItemDB items = new BLEGroupItemDB(host.app);
            BLEGroupItemData bound = items.getAllBLEGroupItem().get(0);
            for (int index = 4; index < 24; index++) {
                bound.setIndex(index);
                items.insertData(bound);
            }
            items.close();
        });
        host.runFor(1000);
        // the waist, its first part, is chosen
        assertEquals(1.0f, sensors.findViewById(R.id.ble_waist_iv).getAlpha(), 0);
        assertEquals(0.3f, sensors.findViewById(R.id.ble_hand_iv).getAlpha(), 0);

        // on the second page a reconnect goes back to the first, where there is no page before it
        View next = sensors.findViewById(R.id.next), last = sensors.findViewById(R.id.last);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        assertEquals(View.VISIBLE, last.getVisibility());
        sensors.findViewById(R.id.reconnect_tv).performClick();
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals(View.INVISIBLE, last.getVisibility());

        // left before its rescan is due, the screen scans no more
        sensors.findViewById(R.id.back_iv).performClick();
        Activity main = host.runUntil(5000, MainActivity.class);
        host.runFor(4000);
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        assertEquals(0, shadowOf(scanner).getScanCallbacks().size());

        // opened with no video, it says so and leaves
        main.startActivity(new Intent(main, BluetoothActivityCommunity.class).putExtra("data", new ArrayList<VideoData>()).putExtra("from", "main"));
        host.runFor(1500);
        assertEquals("無法取得課程及特徵值資訊", ShadowToast.getTextOfLatestToast());
        assertTrue(host.current() instanceof MainActivity);
    }

    /** The group's sensors are found, the safety dialog agreed to, and the video trained to its end. */
    private TrainingResultActivityCommunity trainWithTheGroup() throws Exception {
        SpozSensor mei = new SpozSensor("C0:00:00:00:00:01", "SP01");
        // her gyroscope x keeps within 1000 of the video's (1000 +- 600) whatever the swing's phase,
        // so every move of the video is matched
        mei.setMotion(0.5, 3000, 2000, 1000, 400, 5000, 5000);
        mei.setOffset(0, 0, 0, 1000, 0, 0);
        SpozSensor wei = new SpozSensor("C0:00:00:00:00:02", "SP02");
        mei.startAdvertising(50);
        wei.startAdvertising(50);
        Activity sensors = toTheSensors();
        host.runFor(3000);
        assertEquals("2", text(sensors.getWindow().getDecorView(), R.id.device_tv));
        // all found: the safety dialog comes up by itself
        Dialog safety = ShadowDialog.getLatestDialog();
        assertTrue(safety.isShowing());
        safety.findViewById(R.id.agree_tv).performClick();
        return train();
    }

    /** The countdown, then the video with the live ranking, played to its end (the clip is 10 s). */
    private TrainingResultActivityCommunity train() throws Exception {
        Activity prepare = host.runUntil(3000, PrepareTrainingActivity.class);
        assertEquals("3", text(prepare.getWindow().getDecorView(), R.id.countdown_tv));
        TrainingActivityCommunity training = (TrainingActivityCommunity) host.runUntil(6000, TrainingActivityCommunity.class);
        host.playVideo(training.findViewById(R.id.videoView), 10000);
        Activity result = host.runUntil(10000, TrainingResultActivityCommunity.class);
        host.runFor(1500);    // its pages come a second later
        return (TrainingResultActivityCommunity) result;
    }

    /** From the launcher: the login, home, the daily course, its group and its first video's sensor screen. */
    private Activity toTheSensors() throws Exception {
        return toTheSensors(() -> {});
    }

    /** The same, with this run just before the video is chosen. */
    private Activity toTheSensors(Runnable beforeTheVideo) throws Exception {
        host.launch();
        WebView web = host.runUntil(15000, LoginActivity.class).findViewById(R.id.web);
        host.openPage(web);
        host.submitForm(web, Map.of("account", "sunrise@spoz.test", "password", "spoz1234"));
        TopicMenuActivity home = (TopicMenuActivity) host.runUntil(30000, TopicMenuActivity.class);
        long end = System.currentTimeMillis() + 60000;
        while (home.findViewById(R.id.progressBar_ll).isShown() && System.currentTimeMillis() < end)
            host.runFor(300);
        RecyclerView topics = (RecyclerView) ((ViewGroup) home.findViewById(R.id.calc_size_rl)).getChildAt(0);
        TestHost.layout(topics);
        find(home.getWindow().getDecorView(), "Daily course").performClick();
        Activity main = host.runUntil(10000, MainActivity.class, MusicMenuActivity.class);
        if (main instanceof MusicMenuActivity) {
            ViewPager pages = main.findViewById(R.id.view_pager);
            pages.measure(0, 0);
            pages.layout(0, 0, 800, 1200);
            View group = pages.findViewById(R.id.item_1_layout);
            assertEquals("Daily course", text(group, R.id.title_tv));
            group.performClick();
            main = host.runUntil(60000, MainActivity.class);
        }
        RecyclerView carousel = (RecyclerView) ((ViewGroup) main.findViewById(R.id.calc_size_rl)).getChildAt(0);
        int centred = ((LinearLayoutManager) carousel.getLayoutManager()).findFirstVisibleItemPosition() + 1;
        View cover = carousel.findViewHolderForAdapterPosition(centred).itemView;
        assertEquals("Arm circles", text(cover, R.id.title_tv));
        beforeTheVideo.run();
        TestHost.tap(cover.findViewById(R.id.image_iv));
        return host.runUntil(5000, BluetoothActivityCommunity.class);
    }

    /** The shown text's view, or the nearest one around it that takes taps. */
    private static View find(View v, String text) {
        if (!v.isShown())
            return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            while (!v.hasOnClickListeners() && v.getParent() instanceof View)
                v = (View) v.getParent();
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String get(String path) throws Exception {
        try (InputStream in = new URL(BackendStandIn.BASE + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
