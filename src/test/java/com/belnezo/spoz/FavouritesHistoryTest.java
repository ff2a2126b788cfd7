/*
 * Robolectric tests of the favourites and history lists opened from the home drawer. They drive
 * the app through AppHost against a backend reached over HTTP at BackendStandIn.BASE.
 * favouritesFromTheStart posts two area favourites to that backend and opens a topic so its videos
 * reach the device, then opens the favourites list. The favourites tests sort, remove and start
 * entries, or train one entry and let the result screen move on to the next. The history test
 * stores 42 unsynced rows, checks that the list pages, waits for the upload and opens the newest
 * row's result.
 */
package com.belnezo.spoz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnezo.spoz.data.HistoryData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.XyzData;
import com.belnezo.spoz.db.HistoryDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.host.AppHost;
import com.belnezo.spoz.standin.BackendStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The favourites list and the history list, each from the launcher through the drawer. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesHistoryTest {

    /**
     * Two favourites put on the stand-in earlier from another device of the area; the warm-up videos
     * come to the device with their topic; then the drawer's favourites list, newest first.
     */
    private static FavoriteActivity favouritesFromTheStart(AppHost host) throws Exception {
        // Video 1002 is added a day after 1001, so the newest-first list shows it first as
        // "Shoulder rolls".
        favourite(1001, "2026-01-01 08:00:00");
        favourite(1002, "2026-01-02 08:00:00");
        // Opening the topic from the home carousel brings its videos onto the device before the
        // favourites list needs them.
        HomeSyncTest.find(HomeSyncTest.carousel(HomeSyncTest.home(host)), R.id.topic_tv, "Warm-up").performClick();
        TestHost.tap(host.runUntil(60000, MainActivity.class).findViewById(R.id.menu_iv));
        host.runUntil(10000, TopicMenuActivity.class);
        FavoriteActivity screen = (FavoriteActivity) DailyCourseTest.fromDrawer(host, "Favourites", FavoriteActivity.class);
        RecyclerView list = screen.findViewById(R.id.recycler);
        // Polls in 200 ms steps for up to ten seconds of wall time until both rows have loaded. If
        // time runs out, the assertion below fails.
        for (long end = System.currentTimeMillis() + 10000; list.getAdapter().getItemCount() < 2 && System.currentTimeMillis() < end; )
            host.runFor(200);
        // A layout pass creates the row views the lookups read.
        TestHost.layout(list);
        assertEquals(List.of("Shoulder rolls", "Neck stretch"), HomeSyncTest.texts(list, R.id.video_name_tv));
        return screen;
    }

    @Test
    public void theAreasFavouritesAreListedSortedRemovedAndStarted() throws Exception {
        AppHost host = new AppHost();
        FavoriteActivity screen = favouritesFromTheStart(host);
        RecyclerView list = screen.findViewById(R.id.recycler);
        // Sorting flips the order to oldest first.
        TestHost.tap(screen.findViewById(R.id.sort_iv));
        TestHost.layout(list);
        assertEquals(List.of("Neck stretch", "Shoulder rolls"), HomeSyncTest.texts(list, R.id.video_name_tv));

        // After sorting, child 1 is the 1002 row.
        TestHost.tap(labelled(list.getChildAt(1), "Remove"));    // the adapter renumbers its buttons' ids
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until the backend no longer lists 1002 before checking what is left.
        for (long end = System.currentTimeMillis() + 5000; HomeSyncTest.favourites().contains(1002) && System.currentTimeMillis() < end; )
            host.runFor(200);
        assertEquals(List.of(1001), HomeSyncTest.favourites());
        TestHost.layout(list);
        assertEquals(List.of("Neck stretch"), HomeSyncTest.texts(list, R.id.video_name_tv));

        // The only remaining row is video 1001.
        labelled(list.getChildAt(0), "Start").performClick();
        Intent sensors = host.runUntil(60000, BluetoothActivityCommunity.class).getIntent();
        // The sensor screen receives "favorite" as its source and the started video as the first
        // entry of its data list.
        assertEquals("favorite", sensors.getStringExtra("from"));
        assertEquals(1001, ((ArrayList<VideoData>) sensors.getSerializableExtra("data")).get(0).getVideoCode());
    }

    @Test
    public void afterTheFirstOfTwoFavouritesTheResultCountsDownToTheNextOne() throws Exception {
        AppHost host = new AppHost();
        FavoriteActivity screen = favouritesFromTheStart(host);
        RecyclerView list = screen.findViewById(R.id.recycler);
        // Starts the first row (1002). The result screen is then expected to move on to 1001.
        labelled(list.getChildAt(0), "Start").performClick();
        TestHost.tap(host.runUntil(60000, BluetoothActivityCommunity.class).findViewById(R.id.noble_tv));
        ShadowDialog.getLatestDialog().findViewById(R.id.agree_tv).performClick();
        host.runUntil(3000, PrepareTrainingActivity.class);
        host.playVideo(host.runUntil(6000, TrainingActivityCommunity.class).findViewById(R.id.videoView), 10000);
        Activity result = host.runUntil(10000, TrainingResultActivityCommunity.class);
        // Gives the result screen three seconds to show its countdown to the next video.
        host.runFor(3000);
        assertTrue(result.findViewById(R.id.next_video_ll).isShown());
        assertTrue(TestHost.text(result.findViewById(R.id.next_video_tv)).endsWith(result.getString(R.string.word_nexttraining)));
        // No tap is made, so the countdown alone opens the next training.
        Activity next = host.runUntil(20000, PrepareTrainingActivity.class);
        assertEquals(1001, ((ArrayList<VideoData>) next.getIntent().getSerializableExtra("data")).get(0).getVideoCode());
        assertEquals("favorite", next.getIntent().getStringExtra("from"));
    }

    @Test
    public void theHistoryPagesUploadsItsUnsyncedRowsAndARowOpensItsResult() throws Exception {
        AppHost host = new AppHost();
        HomeSyncTest.home(host);
        // 42 trainings of the current member with sensors, stored as the training screen stores them, not yet uploaded
        MemberDataDB members = new MemberDataDB(host.app);
        MemberData member = members.getCurrentMember();
        members.close();
        // Base is one hour ago in seconds. Training codes base + i are distinct and rise with i.
        long base = System.currentTimeMillis() / 1000 - 3600;
        HistoryDataDB db = new HistoryDataDB(host.app);
        for (int i = 0; i < 42; i++) {
            HistoryData row = new HistoryData();
            row.setMemberId(member.getId());
            row.setUpload(false);
            row.setTrainingCode(base + i);
            row.setVideoCode(100);
            row.setDuration(180);
            // Start minutes run from 00 to 41, so row 41 is the newest.
            row.setStartTime("2026-12-15 10:" + String.format("%02d", i) + ":00");
            row.setIsIndividual("0");
            ArrayList<XyzData> sensor = new ArrayList<>(List.of(new XyzData("0.1", "0.2", "0.3")));
            row.setMaxGsensor(sensor);
            row.setMaxGyroscope(sensor);
            row.setAvgGsensor(sensor);
            row.setAvgGyroscope(sensor);
            row.setCorrect(50);
            row.setCalories(10 + i);
            // Score is 50 + i, so the newest row (i = 41) shows 91.
            row.setScore(50 + i);
            row.setResultScore(50 + i);
            row.setLivePath("");
            row.setBody_parts("Hand");
            db.insertDataThirty(row);
        }
        db.close();

        HistoryActivity screen = (HistoryActivity) DailyCourseTest.fromDrawer(host, "History", HistoryActivity.class);
        RecyclerView list = screen.findViewById(R.id.recycler);
        host.runFor(300);
        TestHost.layout(list);
        // The first page holds 40 rows, and scrolling to the last one loads the remaining 2.
        assertEquals(40, list.getAdapter().getItemCount());
        list.scrollToPosition(39);
        TestHost.layout(list);
        assertEquals(42, list.getAdapter().getItemCount());

        // the unsynced rows go up in batches and are marked uploaded
        for (long end = System.currentTimeMillis() + 30000; unsynced(host) > 0 && System.currentTimeMillis() < end; )
            host.runFor(300);
        assertEquals(0, unsynced(host));
        // The backend's member profile page lists the uploaded training at minute 41 under the
        // name it has for video code 100.
        try (InputStream in = new URL(BackendStandIn.BASE + "/spoz/login/member_profile/" + member.getMemberCode_Decode() + "/en").openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<td>2026-12-15 10:41:00</td><td>Arm circles</td>"));
        }

        // the newest row opens its result
        TestHost.layout(list);
        list.scrollToPosition(0);
        TestHost.layout(list);
        // After scrolling back to the top, child 0 is the newest row.
        View row = list.getChildAt(0);
        assertEquals("Score:91", TestHost.text(row.findViewById(R.id.score_tv)));
        TestHost.tap(row.findViewById(R.id.history_ll));
        TrainingResultActivity result = (TrainingResultActivity) host.runUntil(5000, TrainingResultActivity.class);
        assertTrue(result.getIntent().getBooleanExtra("viewHistory", false));
        assertEquals("91", TestHost.text(result.findViewById(R.id.scores_tv)));
    }

    /**
     * Depth-first search that returns the first TextView, Buttons included, whose text equals
     * label, or null when none does.
     */
    static View labelled(View v, String label) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(label))
            return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = labelled(((ViewGroup) v).getChildAt(i), label);
            if (f != null)
                return f;
        }
        return null;
    }

    static int unsynced(AppHost host) {
        HistoryDataDB db = new HistoryDataDB(host.app);
        // Counts the history rows whose upload column is 0.
        int n = db.getDataWhere("upload=?", new String[]{"0"}).size();
        db.close();
        return n;
    }

    /** A favourite the stand-in keeps for the area, as set_area_video_favourite gets it. */
    static void favourite(int videoCode, String addTime) throws Exception {
        // The backend is started before anything is posted to it.
        BackendStandIn.start();
        HttpURLConnection c = (HttpURLConnection) new URL(BackendStandIn.BASE + "/spoz/api/set_area_video_favourite").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            // Form-encoded body. add_time and account are URL-encoded because they can contain
            // spaces and other reserved characters.
            out.write(("app_name=spoz&add_or_del=add&video_code=" + videoCode + "&add_time=" + URLEncoder.encode(addTime, "UTF-8")
                    + "&account=" + URLEncoder.encode(HomeSyncTest.SUNRISE, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response makes the request go through. HttpURLConnection throws an
        // IOException here for an error status, so a rejected favourite fails the test.
        c.getInputStream().close();
    }
}
