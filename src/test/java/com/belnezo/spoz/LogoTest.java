/*
 * Starts the splash screen with a topic row already stored and follows the screens it starts. The
 * last-loading date is set to today before the activity is built. The version-check service it
 * starts is run at once from the very intent it was given. The splash must then open
 * SQLUpdateFormat. SQLUpdateFormat must record SQL version 16, leave the topic table empty and
 * return to LogoActivity.
 */
package com.belnezo.spoz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belnezo.spoz.data.TopicAreaDate;
import com.belnezo.spoz.db.TopicAreaDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.service.CheckVersionIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The start screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoTest {

    @Test
    public void topicsStoredBeforeTheSqlVersionAreRebuiltBySqlUpdateFormat() throws Exception {
        TestHost.device();
        // a start on a day the app has already checked its version
        Config.getInstance(TestHost.app()).setLAST_LOADING_MAIN(MyVariable.GatDate());
        TopicAreaDate topic = new TopicAreaDate();
        topic.setTopic_code("T1");
        // The topic row holds only a code and an empty video type list.
        topic.setVideo_type_list(new ArrayList<>());
        TopicAreaDB topicAreaDB = new TopicAreaDB(TestHost.app());
        topicAreaDB.insertData(topic);
        topicAreaDB.close();

        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // the version check it starts answers at once, then the splash timer (3 s) moves on
        Intent check = TestHost.startedService(logo, CheckVersionIntentService.class);
        // handleIntent runs the service's work on the test thread, so the check is answered before
        // the splash timer is waited on.
        Robolectric.buildIntentService(CheckVersionIntentService.class, check).create().handleIntent();
        // Waits up to 6 s, twice the 3 s splash timer, for the next started activity.
        Intent next = TestHost.waitForStartedActivity(logo, 6000);
        assertEquals(SQLUpdateFormat.class.getName(), next.getComponent().getClassName());

        SQLUpdateFormat update = Robolectric.buildActivity(SQLUpdateFormat.class, next).setup().get();
        // The update screen gets 3 s to finish and start the splash screen again.
        Intent back = TestHost.waitForStartedActivity(update, 3000);
        assertEquals(LogoActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(16, Config.getInstance(update).getUpdateSQLVersion());
        topicAreaDB = new TopicAreaDB(update);
        // No topics remain, so the row inserted before the start was removed by the update.
        assertEquals(0, topicAreaDB.getAllTopicSize().size());
        topicAreaDB.close();
    }
}
