/*
 * Builds MusicMenuActivity from stored data instead of a login. setUp stores two groups and a
 * topic name in the app's song language, and starts the menu for topic T1 with types A01 and A02.
 * It then lays out the pager so the first group card can be found. The test stores one video in
 * group A01 together with a timestamp row. It taps the group and follows the started intents by
 * hand, building each next activity from the intent the previous one started.
 */
package com.belnezo.spoz;

import static com.belnezo.spoz.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.data.GroupListData;
import com.belnezo.spoz.data.GroupVideoData;
import com.belnezo.spoz.data.GroupVideoTimestampData;
import com.belnezo.spoz.data.MultiLanguageData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.db.GroupListDataDB;
import com.belnezo.spoz.db.GroupVideoDataDB;
import com.belnezo.spoz.db.GroupVideoTimestampDataDB;
import com.belnezo.spoz.db.TopicNameDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The video groups of a topic (MusicMenuActivity, opened by a topic tap) with two downloaded
 * groups, and the screens a group opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicMenuTest {
    private MusicMenuActivity menu;
    private View firstGroup;

    @Before
    public void setUp() throws InterruptedException {
        TestHost.device();
        TestHost.login();
        // Groups and the topic name are stored in the language the app currently uses for songs.
        String lang = BaseApplication.song_language;
        GroupListDataDB groupListDataDB = new GroupListDataDB(TestHost.app());
        groupListDataDB.insertData(group("A01", "Stretch", lang));
        groupListDataDB.insertData(group("A02", "Dance", lang));
        groupListDataDB.close();
        MultiLanguageData name = new MultiLanguageData();
        name.setLanguage(lang);
        name.setName("Daily moves");
        TopicNameDB topicNameDB = new TopicNameDB(TestHost.app());
        topicNameDB.insertData("T1", name, name);
        topicNameDB.close();

        Intent intent = new Intent(TestHost.app(), MusicMenuActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("topic_code", "T1");
        // The first card must be A01's Stretch, which is checked at the end of setUp.
        bundle.putStringArrayList("video_type_list", new ArrayList<>(Arrays.asList("A01", "A02")));
        bundle.putBoolean("is_topic_menu", true);
        intent.putExtras(bundle);
        menu = Robolectric.buildActivity(MusicMenuActivity.class, intent).setup().get();
        // A short sleep followed by idling the main looper lets work posted during setup run
        // before the pager is laid out.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pages = menu.findViewById(R.id.view_pager);
        pages.measure(0, 0);
        pages.layout(0, 0, 800, 1200);
        firstGroup = pages.findViewById(R.id.item_1_layout);
        assertEquals("Stretch", text(firstGroup.findViewById(R.id.title_tv)));
    }

    @Test
    public void aGroupShowsItsVideoAndTheCentredVideoGoesToTheSensors() {
        // Video 100 of type A01, titled Warm up and 125 s long; 125 s shows as 02:05 in the title
        // checked below.
        TestHost.video(100, "A01", "Warm up", 125);
        GroupVideoData inGroup = new GroupVideoData();
        inGroup.setVideoType("A01");
        inGroup.setVideoCode(100);
        inGroup.setIsDel("add");
        GroupVideoDataDB groupVideoDataDB = new GroupVideoDataDB(TestHost.app());
        groupVideoDataDB.insertData(inGroup);
        groupVideoDataDB.close();
        GroupVideoTimestampData downloaded = new GroupVideoTimestampData();
        downloaded.setVideoType("A01");
        // Timestamp 5 is the same value that group() stores on the group.
        downloaded.setTimesTamps("5");
        GroupVideoTimestampDataDB timestampDataDB = new GroupVideoTimestampDataDB(TestHost.app());
        timestampDataDB.insertData(downloaded);
        timestampDataDB.close();

        TestHost.tap(firstGroup);
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Warm up - 02:05", text(main.findViewById(R.id.music_tv)));

        RecyclerView carousel = (RecyclerView) ((ViewGroup) main.findViewById(R.id.calc_size_rl)).getChildAt(0);
        // The centred cover is one past the first visible position; for example, first visible 0
        // gives position 1.
        int centred = ((LinearLayoutManager) carousel.getLayoutManager()).findFirstVisibleItemPosition() + 1;
        View cover = carousel.findViewHolderForAdapterPosition(centred).itemView;
        assertEquals("Warm up", text(cover.findViewById(R.id.title_tv)));
        TestHost.tap(cover.findViewById(R.id.image_iv));
        Intent sensors = shadowOf(main).getNextStartedActivity();
        assertEquals(BluetoothActivityCommunity.class.getName(), sensors.getComponent().getClassName());
        // The sensors screen receives the chosen videos as a serialized list, and its first entry
        // must be video 100.
        ArrayList<VideoData> chosen = (ArrayList<VideoData>) sensors.getSerializableExtra("data");
        assertEquals(100, chosen.get(0).getVideoCode());
        assertEquals("A01", sensors.getStringExtra("videoType"));
    }

    private static GroupListData group(String videoType, String title, String lang) {
        GroupListData g = new GroupListData();
        g.setVideoType(videoType);
        g.setTopicName(title);
        g.setTopicIntroduction(title + " for everyone");
        g.setSongLanguage(lang);
        // Both timestamp fields are 5, the value the A01 timestamp row also uses.
        g.setVideoTimestamps("5");
        g.setTimeTamps("5");
        return g;
    }
}
