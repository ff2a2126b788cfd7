/*
 * Checks that a member added through MemberAddView is stored with an encoded account, name and
 * member code, and that the decode getters return what was typed. A login row with an encoded
 * account is stored first, and the form's new member is then found by that same encoded account at
 * the position that onChange reported.
 */
package com.belnezo.spoz.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.belnezo.spoz.MemberAddView;
import com.belnezo.spoz.R;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiEncryptTest {

    @Test
    public void aMemberAddedOnTheProfileIsStoredEncodedAndReadsBackAsTyped() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // the server hands the account over encoded, and login keeps it so
        String account = ApiEncrypt.encryptData("amy@example.com");
        LoginDataDB loginDataDB = new LoginDataDB(activity);
        loginDataDB.insertData(new LoginData(account, ApiEncrypt.encryptData("pw"), ApiEncrypt.encryptData("Center"), "1", "0"));
        loginDataDB.close();

        MemberAddView form = new MemberAddView(activity, true);
        // -2 is no list position; onChange overwrites it, so position[0] >= 0 shows the confirm
        // click saved a member.
        final int[] position = {-2};
        form.setOnMemberChangeListener(new MemberAddView.OnMemberChangeListener() {
            @Override
            public void onChange(int p) {
                position[0] = p;
            }

            @Override
            public void onCancel() {
            }
        });
        ((EditText) form.findViewById(R.id.member_add_name_et)).setText("王小明");
        form.findViewById(R.id.member_add_confirm_tv).performClick();

        // found again under the very account it was stored with: the encoded account was not encoded twice
        assertTrue(position[0] >= 0);
        MemberDataDB memberDataDB = new MemberDataDB(activity);
        // The reported position indexes the members listed under the encoded account.
        MemberData member = memberDataDB.getDataByAccount(account).get(position[0]);
        memberDataDB.close();
        assertEquals("amy@example.com", member.getAccount_Decode());
        // The stored name differs from the typed text, so it was encoded before it was saved.
        assertNotEquals("王小明", member.getName_Ecode());
        assertEquals("王小明", member.getName_Decode());
        // the plain stand-in member code was encoded on the way in
        assertTrue(member.getMemberCode_Decode().matches("\\d{13}"));
        assertNotEquals(member.getMemberCode_Decode(), member.getMemberCode_Encode());
    }
}
