package com.belnezo.spoz.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belnezo.spoz.R;
import com.belnezo.spoz.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ConfigRestartTest {

    // A restart of the app: the one Config instance is gone, the preferences stay.
    private static void restart() throws Exception {
        Field config = Config.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(null, null);
        MyVariable.CourseMode = 3;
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
        screen.findViewById(R.id.sec_15_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes one click per frame
        screen.findViewById(R.id.daycare_tv).performClick();
        screen.finish();

        restart();
        SettingActivity again = Robolectric.setupActivity(SettingActivity.class);
        assertTrue(((CompoundButton) again.findViewById(R.id.full_screen_sw)).isChecked());
        assertEquals(Color.WHITE, ((TextView) again.findViewById(R.id.sec_15_tv)).getCurrentTextColor());
        assertEquals(1, MyVariable.CourseMode);
        // what the training result dialog reads to start the next course
        Config config = Config.getInstance(again);
        assertTrue(config.getIsAutoCourse());
        assertEquals(15, config.getAutoCourseSecond());
    }
}
