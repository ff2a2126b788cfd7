package com.belnezo.spoz.library;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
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
    public void theDifficultyPickedWithoutLoginIsThereAfterARestart() throws Exception {
        SettingActivity screen = Robolectric.setupActivity(SettingActivity.class);
        click(screen, R.id.hard_tv);
        screen.finish();

        restart();
        SettingActivity again = Robolectric.setupActivity(SettingActivity.class);
        assertEquals(Color.WHITE, textColor(again, R.id.hard_tv));
    }
}
