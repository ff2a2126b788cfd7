package com.belnezo.spoz.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belnezo.spoz.data.MemberData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MemberDataDBTest {

    @Test
    public void theDatabaseHoldsOneGuestMemberThatIsCurrent() {
        MemberDataDB memberDataDB = new MemberDataDB(RuntimeEnvironment.getApplication());
        memberDataDB.initGuestMember();
        memberDataDB.initGuestMember();

        MemberData guest = memberDataDB.getCurrentMember();
        assertEquals("Guest", guest.getName_Decode());
        assertTrue(guest.getCurrent());
        assertEquals(1, memberDataDB.getDatas("").size());
        memberDataDB.close();
    }
}
