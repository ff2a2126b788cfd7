/*
 * Drives the app end to end through AppHost. Each test logs in through the login page and waits
 * for home, then checks either the tables filled by the first sync or the screens that a topic tap
 * opens. Static helpers walk the view tree recursively to find views by id and visible text. They
 * also lay out the carousel or the group pager so that their child views exist, and they ask the
 * server for the area's favourites over HTTP. The offline test switches the host's network flag
 * off and back on around two topic taps, so the order of those calls matters.
 */
package com.belnezo.spoz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.db.GroupListDataDB;
import com.belnezo.spoz.db.IncomeTypeDetailDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.SpozContractDB;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** From the start: the home screen's first-day sync, a topic's group and its teams, the group's download (offline first) and a video picked. */
@RunWith(RobolectricTestRunner.class)
public class HomeSyncTest {
    /**
     * The area's account in the encrypted form the app uses; the contract lookup and the
     * favourites request are keyed by it.
     */
    static final String SUNRISE = ApiEncrypt.encryptData("sunrise@spoz.test");

    /** Launch, login on the stand-in's page, and home once its sync overlay is gone. */
    static TopicMenuActivity home(AppHost host) throws Exception {
        // Registers the data directory with 1,000,000 blocks, of which 500,000 are free and
        // 500,000 available, so storage queries on it report free space.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 500000, 500000);
        return (TopicMenuActivity) host.logIn();
    }

    /** The topic carousel, laid out on a screen wide enough for its cards. */
    static RecyclerView carousel(TopicMenuActivity home) {
        // The carousel is the first child of calc_size_rl and has no id of its own. It must be
        // laid out because a RecyclerView binds no item views until layout runs.
        RecyclerView carousel = (RecyclerView) ((ViewGroup) home.findViewById(R.id.calc_size_rl)).getChildAt(0);
        TestHost.layout(carousel);
        return carousel;
    }

    /** The first group on the menu's page, laid out. */
    static View firstGroup(MusicMenuActivity menu) {
        ViewPager pages = menu.findViewById(R.id.view_pager);
        // Measuring and laying out the pager at 800x1200 makes it create its page views, so that
        // item_1_layout can be found below.
        pages.measure(0, 0);
        pages.layout(0, 0, 800, 1200);
        return pages.findViewById(R.id.item_1_layout);
    }

    /**
     * Collects, depth first and in child order, the text of every shown view with this id. Each
     * match is cast to TextView, so the id must belong to text views. Children of a view that is
     * not shown are still visited.
     */
    static List<String> texts(View v, int id) {
        List<String> found = new ArrayList<>();
        if (v.getId() == id && v.isShown())
            found.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                found.addAll(texts(((ViewGroup) v).getChildAt(i), id));
        return found;
    }

    /**
     * Returns the first shown view, depth first, whose id and text both match, or null if none
     * does. The id check comes first, so only views with that id are cast.
     */
    static View find(View v, int id, String text) {
        if (v.getId() == id && v.isShown() && ((TextView) v).getText().toString().equals(text))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), id, text);
                if (f != null)
                    return f;
            }
        return null;
    }

    @Test
    public void theFirstDaySyncFillsTheTablesAndShowsTheTopics() throws Exception {
        AppHost host = new AppHost();
        TopicMenuActivity home = home(host);
        // Uses containsAll rather than equals, so other topics on the carousel do not fail the
        // check.
        assertTrue(texts(carousel(home), R.id.topic_tv).containsAll(List.of("Daily course", "Warm-up")));

        // Each DB helper is opened on the app context and closed right after its assertion; all of
        // them read rows written by the login's sync.
        MemberDataDB members = new MemberDataDB(host.app);
        // The member is looked up by its member code, encrypted the same way the account is.
        assertEquals("Lin Wei", members.getMember(ApiEncrypt.encryptData("A0002")).getName_Decode());
        members.close();
        IncomeTypeDetailDataDB scoreTypes = new IncomeTypeDetailDataDB(host.app);
        assertEquals("1", scoreTypes.getSports().getScore());
        scoreTypes.close();
        GroupListDataDB groups = new GroupListDataDB(host.app);
        assertEquals(0, groups.getNoPictureData().size());
        groups.close();
        SpozContractDB services = new SpozContractDB(host.app);
        // Only the first contract item returned for the encrypted account is checked.
        assertEquals("pack9041", services.getUnDeadlineItem(SUNRISE).get(0).getProduct_item());
        services.close();
    }

    @Test
    public void aTopicShowsItsGroupAndTheGroupsTeams() throws Exception {
        AppHost host = new AppHost();
        TopicMenuActivity home = home(host);
        // The tap on the Warm-up card must lead to MusicMenuActivity within 5000 ms.
        find(carousel(home), R.id.topic_tv, "Warm-up").performClick();
        MusicMenuActivity menu = (MusicMenuActivity) host.runUntil(5000, MusicMenuActivity.class);
        View group = firstGroup(menu);
        assertEquals("Warm-up", ((TextView) group.findViewById(R.id.title_tv)).getText().toString());

        // The group's more_tv link leads to TeamActivity, whose list must hold exactly one team
        // title.
        group.findViewById(R.id.more_tv).performClick();
        TeamActivity teams = (TeamActivity) host.runUntil(5000, TeamActivity.class);
        RecyclerView list = teams.findViewById(R.id.recycler);
        assertEquals(List.of("Warm-up team"), texts(list, R.id.team_title_tv));
    }

    @Test
    public void j8j9OfflineTheGroupGoesBackThenItsVideosDownloadAndAVideoIsPicked() throws Exception {
        AppHost host = new AppHost();
        TopicMenuActivity home = home(host);
        // The network is off before the topic tap, so the menu's download cannot succeed;
        // runFor(4000) leaves time for the alert to appear.
        host.setNetwork(false);
        find(carousel(home), R.id.topic_tv, "Warm-up").performClick();
        host.runUntil(5000, MusicMenuActivity.class);
        host.runFor(4000);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.app.getString(R.string.network_unstable_unable_to_download), shadowOf(alert).getMessage().toString());
        // Confirming the alert must bring back home. The network is turned on only after that, so
        // the second tap on the same topic can download.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        home = (TopicMenuActivity) host.runUntil(5000, TopicMenuActivity.class);
        host.setNetwork(true);
        find(carousel(home), R.id.topic_tv, "Warm-up").performClick();

        // Allows up to 60 s for the download to finish and MainActivity to open.
        MainActivity main = (MainActivity) host.runUntil(60000, MainActivity.class);
        VideoDataDB videos = new VideoDataDB(host.app);
        // Every spoz_warmup row must name a non-empty file under the files directory, and the path
        // is the failure message. If the query returns no rows, the loop checks nothing.
        for (VideoData v : videos.getDatasWhere("video_type=?", new String[]{"spoz_warmup"}))
            assertTrue(v.getVideoPath(), new File(host.app.getFilesDir(), v.getVideoPath()).length() > 0);
        videos.close();

        assertEquals("Neck stretch - 02:00", ((TextView) main.findViewById(R.id.music_tv)).getText().toString());
        assertEquals("Wang Hua", ((TextView) main.findViewById(R.id.name_tv)).getText().toString());
        // Favourites are compared as a difference from this snapshot, so codes the area already
        // had are not counted.
        List<Integer> before = favourites();
        main.findViewById(R.id.favorite_iv).performClick();
        List<Integer> added = new ArrayList<>();
        // Polls the server every 200 ms of host time for up to 5 s of wall time; removeAll leaves
        // only the codes that appeared since the snapshot.
        for (long end = System.currentTimeMillis() + 5000; added.isEmpty() && System.currentTimeMillis() < end; host.runFor(200)) {
            added = favourites();
            added.removeAll(before);
        }
        assertEquals(1, added.size());
        // A second tap on the same button must take the added code out of the server's list; the
        // loop waits up to 5 s for that.
        main.findViewById(R.id.favorite_iv).performClick();
        for (long end = System.currentTimeMillis() + 5000; favourites().containsAll(added) && System.currentTimeMillis() < end; )
            host.runFor(200);
        assertFalse(favourites().containsAll(added));

        main.findViewById(R.id.info_iv).performClick();
        Activity leaderboard = host.runUntil(5000, CommonWebViewActivity.class);
        // The info button opens the web screen with PAGE 1 and, as videoCode, the code that the
        // favourite tap added.
        assertEquals(1, leaderboard.getIntent().getIntExtra("PAGE", 0));
        assertEquals((int) added.get(0), leaderboard.getIntent().getIntExtra("videoCode", 0));
    }

    /** The area's favourites as the stand-in keeps them. */
    static List<Integer> favourites() throws Exception {
        // Sends the encrypted account as a form body, which setDoOutput turns into a POST. It
        // reads the JSON body's data array and returns each entry's video_code. An error status
        // makes getInputStream throw.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/spoz/api/get_area_video_favourite").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("account=" + URLEncoder.encode(SUNRISE, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        List<Integer> codes = new ArrayList<>();
        try (InputStream in = c.getInputStream()) {
            for (JsonElement f : JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("data"))
                codes.add(f.getAsJsonObject().get("video_code").getAsInt());
        }
        return codes;
    }
}
