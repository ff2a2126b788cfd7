/*
 * Launches the app without marking the guide as read, so the splash leads to the guide screen; the
 * test pages through its three pages, checks that the button reads skip until the last page turns
 * it into start, then taps it and expects the login opened as a first open, with the guide
 * preference no longer asking for the guide.
 */
package com.belnezo.spoz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.belnezo.spoz.host.AppHost;
import com.belnezo.spoz.preferences.GuidePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** On a fresh install the splash opens the guide; its pages, then skip to the login. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    @Test
    public void aFreshInstallShowsTheGuideAndItsLastPageStartsTheLogin() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        GuideActivity guide = (GuideActivity) host.runUntil(15000, GuideActivity.class);
        ViewPager pager = guide.findViewById(R.id.view_pager);
        TextView next = guide.findViewById(R.id.next_tv);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(guide.getString(R.string.skip), next.getText().toString());

        // Index 1 is the second of the three pages, whose title names the gloves.
        pager.setCurrentItem(1);
        assertEquals(guide.getString(R.string.spoz_gloves_can_be_connected), ((TextView) guide.findViewById(R.id.title_tv)).getText().toString());
        pager.setCurrentItem(2);
        assertEquals(guide.getString(R.string.start), next.getText().toString());

        next.performClick();
        LoginActivity login = (LoginActivity) host.runUntil(5000, LoginActivity.class);
        assertTrue(login.getIntent().getBooleanExtra("FirstOpen", false));
        assertFalse(GuidePreferences.isOpenGuide(host.app));
    }
}
