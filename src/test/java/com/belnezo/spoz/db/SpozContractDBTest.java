/*
 * Checks that a stored contract counts for its account only until its deadline. Two packs are
 * parsed from a Gson-read answer and stored under the encoded account: one whose deadline was
 * yesterday and one that ends tomorrow. They are then queried by account and by product item. The
 * login row is inserted first because the account passed to getUnDeadlineItem is read back through
 * LoginDataDB.getData().
 */
package com.belnezo.spoz.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.data.ExerciseServiceData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.library.ContractInspection;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SpozContractDBTest {

    @Test
    public void aContractCountsUntilItsDeadlineAndNotAfter() {
        Context app = RuntimeEnvironment.getApplication();
        // the server hands the account over encoded, and login keeps it so
        String account = ApiEncrypt.encryptData("amy@example.com");
        LoginDataDB loginDataDB = new LoginDataDB(app);
        loginDataDB.insertData(new LoginData(account, ApiEncrypt.encryptData("pw"), ApiEncrypt.encryptData("Center"), "1", "0"));

        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = ContractInspection.getSystemMilliseconds();
        // One day in milliseconds, 86,400,000; the long literal keeps the product a long.
        long day = 24 * 3600 * 1000L;
        // Dates are set relative to now, so the outcome does not depend on the run date: pack_old
        // runs from 30 days ago to yesterday, and pack_new from yesterday to tomorrow.
        String answer = "[{'app_name':'spoz_community','product_item':'pack_old','enable_date':'" + f.format(now - 30 * day)
                + "','deadline_date':'" + f.format(now - day) + "'},"
                + "{'app_name':'spoz_community','product_item':'pack_new','enable_date':'" + f.format(now - day)
                + "','deadline_date':'" + f.format(now + day) + "'}]";
        ArrayList<ExerciseServiceData> services = new Gson().fromJson(answer, new TypeToken<ArrayList<ExerciseServiceData>>() {
        }.getType());
        // stored as ApiConnection.get_member_service stores the server's answer
        SpozContractDB contractDB = new SpozContractDB(app);
        for (ExerciseServiceData service : services) {
            // Each row is tagged with the encoded account before it is inserted, so the account
            // query below can select it.
            service.setAccount(account);
            contractDB.insertData(service);
        }

        // Only pack_new is still before its deadline, so one row is expected; by product item, the
        // live pack yields 1 and the expired one 0.
        ArrayList<ExerciseServiceData> valid = contractDB.getUnDeadlineItem(loginDataDB.getData().getAccount_Encode());
        assertEquals(1, valid.size());
        assertEquals("pack_new", valid.get(0).getProduct_item());
        assertEquals(1, contractDB.getProductContract("pack_new"));
        assertEquals(0, contractDB.getProductContract("pack_old"));
        contractDB.close();
        loginDataDB.close();
    }
}
