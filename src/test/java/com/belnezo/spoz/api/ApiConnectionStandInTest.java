/*
 * Exercises ApiConnection end to end against BackendStandIn, which is started once before all
 * tests and stopped after them. Before each test, logIn inits ApiConnection, stores a login row
 * and stores the members that getAreaMember returns, so later calls find an account and members
 * locally. Every request reports through a listener, and Reply records the value or failure while
 * the test thread idles the main looper until a callback arrives. Tests then check what came back
 * or what the local tables hold.
 */
package com.belnezo.spoz.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.belnezo.spoz.data.FavouriteData;
import com.belnezo.spoz.data.HistoryData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.RankingDate;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.XyzData;
import com.belnezo.spoz.db.FavoriteDataDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.standin.BackendStandIn;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

// ApiConnection's own requests against the backend stand-in (stubs/server) in this JVM: what the app
// sends is stored, and what it reads back shows it. The stand-in may be shared with other test runs,
// so only fresh values are compared.
@RunWith(RobolectricTestRunner.class)
public class ApiConnectionStandInTest {

    /**
     * Encrypted once when the class loads; every stored row and every query uses this encoded
     * form, as the server and login keep accounts encoded.
     */
    private static final String ACCOUNT = ApiEncrypt.encryptData("sunrise@spoz.test");

    private Context app;
    /**
     * Set in logIn before each test; the member-edit test asks for the area's members again with
     * it.
     */
    private LoginData login;

    @BeforeClass
    public static void startStandIn() throws Exception {
        BackendStandIn.start();
    }

    @AfterClass
    public static void stopStandIn() {
        BackendStandIn.stop();
    }

    // The login row the login page leaves (LoginActivity.saveLoginData), and the area's members
    // that LoginActivity.setSynchronize stores from area_login.
    @Before
    public void logIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Must run before any request; every test calls ApiConnection only after this.
        ApiConnection.init(app);
        login = new LoginData(ACCOUNT, ApiEncrypt.encryptData("spoz1234"), ApiEncrypt.encryptData("Sunrise Community"), "1511", "");
        new LoginDataDB(app).insertData(login);
        // Waits for the area login reply and stores its member list; tests index into that list by
        // ACCOUNT, and the rank test takes its first two entries.
        new MemberDataDB(app).insertMultipleData(areaMembers(login).await());
    }

    @Test
    public void anAddedMemberAndItsEditComeBackWithTheAreaLogin() throws Exception {
        // as MemberAddView sends a new member, then an edit of it once the server has it
        String name = "Member " + System.nanoTime();
        MemberData member = new MemberData();
        member.setAccount(ACCOUNT);
        // The time-based code only serves the insert; the server's reply supplies the code used
        // afterwards, added[1].
        member.setMemberCode(String.valueOf(System.currentTimeMillis()));
        member.setName(ApiEncrypt.encryptData(name));
        member.setBirthday("1950-03-04");
        member.setHeight(170);
        member.setWeight(65);
        // With add set, addMemberInfo sends an insert, which the reply type "ins" confirms.
        member.setAdd(true);
        String[] added = edit(member);
        assertEquals("ins", added[2]);
        member.setMemberCode(added[1]);
        // The edit goes out under the server's code with add off and upload on, and the weight
        // changes from 65 to 71; the reply type must be "upd".
        member.setAdd(false);
        member.setUpload(true);
        member.setWeight(71);
        assertEquals("upd", edit(member)[2]);

        MemberData back = null;
        // A fresh area login must return that member, matched on its encoded code, with the typed
        // name and the new weight.
        for (MemberData m : areaMembers(login).await()) {
            if (m.getMemberCode_Encode().equals(added[1]))
                back = m;
        }
        assertNotNull(back);
        assertEquals(name, back.getName_Decode());
        assertEquals(71, back.getWeight());
    }

    @Test
    public void anIncomeReplyKeepsAnUploadThatCameBackWhileItWasAsked() throws Exception {
        // SyncAreaIncomeIntentService reads the member, then the member's upload comes back (ins_upload 1)
        MemberDataDB db = new MemberDataDB(app);
        MemberData asked = db.getDataByAccount(ACCOUNT).get(0);
        // The copy being asked about keeps insUpload "0", while the stored row is then set to "1",
        // as if the upload came back during the income request.
        asked.setInsUpload("0");
        db.updateData(asked);
        MemberData uploaded = db.getMember(asked.getMemberCode_Encode());
        uploaded.setInsUpload("1");
        db.updateData(uploaded);

        Reply<Boolean> reply = new Reply<>();
        ApiConnection.getAreaIncome(app, asked, new ApiConnection.OnGetAreaIncomeListener() {
            public void onRequestSuccess() { reply.ok(true); }
            public void onRequestFail(String msg) { reply.fail(msg); }
            public void onNetworkOrServerFailed(String msg) { reply.fail("network: " + msg); }
        });
        reply.await();
        // The stored row must still read 1 after the reply, so the income reply did not write back
        // the "0" held in asked.
        assertEquals(1, db.getMember(asked.getMemberCode_Encode()).getInsUpload());
    }

    @Test
    public void aFavouriteIsStoredAndFetchedBackIntoTheLocalTable() throws Exception {
        VideoData video = new VideoData();
        video.setVideoCode(302);
        video.setVideoType(VideoData.ELDER);
        video.setVideoPath("");
        video.setDownloadUrl("");
        // Video 302 is stored locally first; the favourite refers to it by code, and the final
        // query filters on "302".
        new VideoDataDB(app).insertData(video);
        // as MainActivity keeps a new favourite: stored locally, then sent
        FavouriteData favourite = new FavouriteData();
        favourite.setFavouriteCode(1L);
        favourite.setAccount(ACCOUNT);
        favourite.setVideoCode(302);
        favourite.setAddOrDel("add");
        // The favourite starts unsent (0); the row fetched back later must read ins_upload "1".
        favourite.setInsUpload(0);
        favourite.setAddTime(FavouriteData.DATE_TIME_FORMAT.format(new Date()));
        FavoriteDataDB favoriteDataDB = new FavoriteDataDB(app);
        favoriteDataDB.insertData(favourite);

        Reply<Boolean> set = new Reply<>();
        ApiConnection.setAreaFavourite(app, favourite, set.favourite());
        // The listener's Boolean must be true for the upload to count as done.
        assertTrue(set.await());
        // a device without the local row gets it from the server's list
        favoriteDataDB.deleteAll();
        Reply<Boolean> get = new Reply<>();
        ApiConnection.getAreaFavourite(app, get.favouriteList());
        assertTrue(get.await());

        // Exactly one row must come back for this account and video, marked uploaded; a duplicate
        // row would make the size 2.
        assertEquals(1, favoriteDataDB.getDataWhere("account=? AND video_code=? AND ins_upload=?",
                new String[]{ACCOUNT, "302", "1"}).size());
    }

    @Test
    public void theRankOfAnUploadedScoreDropsWhenAnotherMemberScoresHigher() throws Exception {
        ArrayList<MemberData> members = new MemberDataDB(app).getDataByAccount(ACCOUNT);
        // fresh and above earlier runs' scores (the stand-in reads numbers as float: below 2^24)
        int score = (int) (System.currentTimeMillis() / 1000 % 10000000);
        // The score is also used as the training code, so each run's record is new.
        HistoryData first = training(members.get(0), score);

        // The first member's rank right after its upload is the baseline place.
        int place = Integer.parseInt(upload(first).getRank());
        RankingDate other = upload(training(members.get(1), score + 1));
        // The second member, one point higher, takes that place, and the entry's email field
        // carries its decoded member code.
        assertEquals(place, Integer.parseInt(other.getRank()));
        assertEquals(members.get(1).getMemberCode_Decode(), other.getEmail());
        // Sending the first member's record again gives a rank one lower (place + 1), because the
        // second member now stands above it.
        assertEquals(place + 1, Integer.parseInt(upload(first).getRank()));
    }

    @Test
    public void anUnknownAccountFailsTheAreaLogin() throws Exception {
        LoginData stranger = new LoginData(ApiEncrypt.encryptData("nobody@spoz.test"), ApiEncrypt.encryptData("wrong"), "", "", "");
        // A failed login must come through onRequestFail with the server's message; the network
        // path would prefix "network: ".
        assertEquals("account error", areaMembers(stranger).awaitFailure());
    }

    /**
     * Returns the Reply without waiting, so the caller chooses await or awaitFailure.
     */
    private Reply<ArrayList<MemberData>> areaMembers(LoginData data) {
        Reply<ArrayList<MemberData>> reply = new Reply<>();
        ApiConnection.getAreaMember(app, data, new ApiConnection.OnGetAreaMemberListener() {
            public void onRequestSuccess(ArrayList<MemberData> list, JSONArray json) { reply.ok(list); }
            public void onRequestFail(String msg) { reply.fail(msg); }
            public void onNetworkOrServerFailed(String msg) { reply.fail("network: " + msg); }
        });
        return reply;
    }

    /** {account, member code, edit type} of edit_member's reply. */
    private String[] edit(MemberData member) throws InterruptedException {
        Reply<String[]> reply = new Reply<>();
        ApiConnection.addMemberInfo(app, member, new ApiConnection.OnAddMemberInfoListener() {
            public void onRequestSuccess(String account, String code, String type) { reply.ok(new String[]{account, code, type}); }
            public void onRequestFail(String msg) { reply.fail(msg); }
            public void onNetworkOrServerFailed(String msg) { reply.fail("network: " + msg); }
        });
        return reply.await();
    }

    /**
     * One record for video 204 with no start or end time and a single gyroscope triple; upload
     * checks that the ranking names video 204.
     */
    private static HistoryData training(MemberData member, int score) {
        HistoryData h = new HistoryData();
        h.setMemberId(member.getId());
        h.setTrainingCode(score);
        h.setVideoCode(204);
        h.setScore(score);
        h.setStartTime(null);
        h.setEndTime(null);
        h.setMaxGyroscope(new ArrayList<>(Collections.singletonList(new XyzData("1.0", "2.0", "3.0"))));
        return h;
    }

    private RankingDate upload(HistoryData history) throws InterruptedException {
        Reply<ArrayList<RankingDate>> reply = new Reply<>();
        // Sends one record and expects exactly one ranking entry back, for video 204.
        ApiConnection.setSpozTrainingRecords(app, new ArrayList<>(Collections.singletonList(history)),
                new ApiConnection.OnSpozTrainingRecordsListener() {
                    public void onRequestSuccess(ArrayList<RankingDate> ranking, ArrayList<HistoryData> sent) { reply.ok(ranking); }
                    public void onRequestFail(String msg) { reply.fail(msg); }
                    public void onNetworkOrServerFailed(String msg) { reply.fail("network: " + msg); }
                });
        ArrayList<RankingDate> ranking = reply.await();
        assertEquals(1, ranking.size());
        assertEquals("204", ranking.get(0).getVideo_code());
        return ranking.get(0);
    }

    /** What a listener got: its value, or the failure message ("network: " for onNetworkOrServerFailed). */
    private static class Reply<T> {
        /**
         * Set by ok or fail. The callbacks run when idle() drains the main looper on the test
         * thread, so it is set and read on one thread.
         */
        private boolean done;
        private T value;
        private String failure;

        void ok(T v) { value = v; done = true; }

        void fail(String msg) { failure = msg; done = true; }

        ApiConnection.OnSetAreaFavouriteListener favourite() {
            return new ApiConnection.OnSetAreaFavouriteListener() {
                // The unchecked cast is sound only on a Reply<Boolean>, which is how both of these
                // listener factories are used.
                public void onRequestSuccess(Boolean isUpload) { ok((T) isUpload); }
                public void onRequestFail(String msg) { fail(msg); }
                public void onNetworkOrServerFailed(String msg) { fail("network: " + msg); }
            };
        }

        ApiConnection.OnGetAreaFavouriteListener favouriteList() {
            return new ApiConnection.OnGetAreaFavouriteListener() {
                public void onRequestSuccess(Boolean isUpload) { ok((T) isUpload); }
                public void onRequestFail(String msg) { fail(msg); }
                public void onNetworkOrServerFailed(String msg) { fail("network: " + msg); }
            };
        }

        // Callbacks are posted to the main looper.
        private void waitForIt() throws InterruptedException {
            // Gives up after 10 seconds; each pass idles the main looper so posted callbacks run,
            // then sleeps 20 ms so request threads can progress.
            long end = System.currentTimeMillis() + 10000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue("no reply", done);
        }

        T await() throws InterruptedException {
            waitForIt();
            // The failure text is also the assertion message, so a failed call fails the test and
            // shows the server or network message.
            assertNull(failure, failure);
            return value;
        }

        String awaitFailure() throws InterruptedException {
            waitForIt();
            return failure;
        }
    }
}
