package com.belnezo.spoz.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belnezo.spoz.R;
import com.belnezo.spoz.SettingActivity;
import com.belnezo.spoz.db.MemberDataDB;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ConfigRestartTest {

    // A start of the app: the one Config instance is new, the preferences and the database stay,
    // and the guest member is made sure of as LogoActivity does.
    private static void restart() throws Exception {
        Field config = Config.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(null, null);
        MyVariable.CourseMode = 3;
        new MemberDataDB(RuntimeEnvironment.getApplication()).initGuestMember();
    }

    // ButterKnife lets one click through per frame, and a frame an earlier test left behind never ends.
    private static void click(SettingActivity screen, int id) throws Exception {
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
        screen.findViewById(id).performClick();
    }

    private static int textColor(SettingActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getCurrentTextColor();
    }

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        restart();
    }

    @Test
    public void settingsPickedOnTheSettingScreenAreThereAfterARestart() throws Exception {
        SettingActivity screen = Robolectric.setupActivity(SettingActivity.class);
        ((CompoundButton) screen.findViewById(R.id.full_screen_sw)).setChecked(true);
        click(screen, R.id.sec_15_tv);
        click(screen, R.id.longcare_tv);
        screen.finish();

        restart();
        SettingActivity again = Robolectric.setupActivity(SettingActivity.class);
        assertTrue(((CompoundButton) again.findViewById(R.id.full_screen_sw)).isChecked());
        assertEquals(Color.WHITE, textColor(again, R.id.sec_15_tv));
        assertEquals(2, MyVariable.CourseMode);
        // what the training result dialog reads to start the next course
        Config config = Config.getInstance(again);
        assertTrue(config.getIsAutoCourse());
        assertEquals(15, config.getAutoCourseSecond());
    }

    @Test
    public void theDifficultyPickedWithoutLoginIsThereAfterARestart() throws Exception {
        SettingActivity screen = Robolectric.setupActivity(SettingActivity.class);
        click(screen, R.id.hard_tv);
        screen.finish();

        restart();
        SettingActivity again = Robolectric.setupActivity(SettingActivity.class);
        assertEquals(Color.WHITE, textColor(again, R.id.hard_tv));
    }
}
