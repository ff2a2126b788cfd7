/*
 * Calls initGuestMember twice and checks that getCustomMember returns the saved guest named Guest
 * both times: a nonzero id shows it was saved, and equal ids show the second call added no new
 * guest.
 */
package com.belnezo.spoz.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.belnezo.spoz.data.MemberData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MemberDataDBTest {

    @Test
    public void theDatabaseKeepsOneSavedGuestMemberAcrossStarts() {
        MemberDataDB memberDataDB = new MemberDataDB(RuntimeEnvironment.getApplication());
        memberDataDB.initGuestMember();
        MemberData first = memberDataDB.getCustomMember();
        memberDataDB.initGuestMember();

        MemberData guest = memberDataDB.getCustomMember();
        assertEquals("Guest", guest.getName_Decode());
        assertNotEquals(0, guest.getId());
        assertEquals(first.getId(), guest.getId());
        memberDataDB.close();
    }
}
