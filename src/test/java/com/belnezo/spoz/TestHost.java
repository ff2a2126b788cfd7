package com.belnezo.spoz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.VideoName;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.db.VideoNameDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.util.Calendar;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Test set-up: what a device gives the app (shared storage, granted runtime permissions), the
 * local data a login leaves (LoginActivity.saveLoginData) and members as the member sync stores
 * them, all through the app's own DB classes.
 */
final class TestHost {
    static final String ACCOUNT = ApiEncrypt.encryptData("area01");

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Shared storage, 2 GB free, and the runtime permissions granted. */
    static void device() {
        try {
            // ButterKnife takes a bound tap only after the main thread has run since the last one;
            // a test that ended right after such a tap would leave this test's taps dropped.
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
            // A new process makes the app's one Config anew, on this test's preferences.
            Field config = Config.class.getDeclaredField("config");
            config.setAccessible(true);
            config.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 500000, 500000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH",
                "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    static void login() {
        LoginDataDB db = new LoginDataDB(app());
        db.insertData(new LoginData(ACCOUNT, ApiEncrypt.encryptData("pw"), ApiEncrypt.encryptData("Area"), "7", ""));
        db.close();
    }

    static MemberData member(String code, String name, boolean current) {
        MemberData m = new MemberData();
        m.setAccount(ACCOUNT);
        m.setMemberCode(code);
        m.setName(ApiEncrypt.encryptData(name));
        m.setPassword("");
        m.setGender(0);
        m.setBirthday("1950-03-04");
        m.setHeight(170);
        m.setWeight(65);
        m.setCommunityId("7");
        m.setOffline(true);
        m.setSyncTime(Calendar.getInstance().getTime());
        m.setCurrent(current);
        m.setMember_status("");
        MemberDataDB db = new MemberDataDB(app());
        db.insertData(m);
        MemberData stored = db.getMember(m.getMemberCode_Encode());
        db.close();
        return stored;
    }

    /** A downloaded video and its name, as the video download stores them. */
    static VideoData video(int code, String videoType, String name, int seconds) {
        VideoData video = new VideoData();
        video.setVideoCode(code);
        video.setVideoType(videoType);
        video.setVideoPath("video_" + code);
        video.setPicturePath("picture_" + code);
        video.setVideoTime(seconds);
        VideoDataDB videoDataDB = new VideoDataDB(app());
        videoDataDB.insertData(video);
        videoDataDB.close();
        VideoName videoName = new VideoName();
        videoName.setVideoCode(code);
        videoName.setLanguage(BaseApplication.song_language);
        videoName.setName(name);
        VideoNameDB videoNameDB = new VideoNameDB(app());
        videoNameDB.insertData(videoName);
        videoNameDB.close();
        return video;
    }

    /**
     * Opens the home screen on a day it has already synced, opens its drawer, taps the item with
     * this title and gives the screen the item started.
     */
    static Intent openFromDrawer(String title) {
        TopicMenuActivity home = openHome().get();
        tap(home.findViewById(R.id.menu_iv));
        RecyclerView drawer = home.findViewById(R.id.recycler);
        layout(drawer);
        for (int i = 0; i < drawer.getChildCount(); i++) {
            if (text(drawer.getChildAt(i).findViewById(R.id.title_tv)).equals(title)) {
                tap(drawer.getChildAt(i));
                return shadowOf(home).getNextStartedActivity();
            }
        }
        throw new AssertionError("no drawer item " + title);
    }

    /** The home screen of a logged-in area on a day it has already synced. */
    static ActivityController<TopicMenuActivity> openHome() {
        Config.getInstance(app()).setLAST_LOADING_MAIN(MyVariable.GatDate());
        return Robolectric.buildActivity(TopicMenuActivity.class).setup();
    }

    /**
     * A tap, then the main thread runs as it would before the next tap (ButterKnife takes a bound
     * click only after that).
     */
    static void tap(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void layout(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 800, 4000);
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Runs the main thread until the activity starts another one (its timers run in real time). */
    static Intent waitForStartedActivity(Activity activity, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return next;
    }

    /** The next start of this service among the services the activity started, or null. */
    static Intent startedService(Activity activity, Class<?> service) {
        Intent i;
        while ((i = shadowOf(activity).getNextStartedService()) != null) {
            if (i.getComponent().getClassName().equals(service.getName()))
                return i;
        }
        return null;
    }
}
