package com.belnezo.spoz;

import static org.junit.Assert.assertTrue;

import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.data.SPOZDetectRecordData;
import com.belnezo.spoz.db.SPOZDetectRecordDB;
import com.belnezo.spoz.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A body detection that could not go up (made offline) goes up with the next visit of the detection screen. */
@RunWith(RobolectricTestRunner.class)
public class DetectionUploadTest {

    @Test
    public void aDetectionLeftUnuploadedGoesUpWhenTheDetectionScreenOpens() throws Exception {
        AppHost host = DailyCourseTest.logIn("A0003");
        // what a detection of Wang Hua's waist left while offline
        SPOZDetectRecordData record = new SPOZDetectRecordData();
        record.setTraining_Code(System.currentTimeMillis() / 1000);
        record.setMember_Code(ApiEncrypt.encryptData("A0003"));
        record.setBody_Parts("core");
        record.setAction_Id(1);
        record.setDoubleDetect_DataToString(new double[12]);
        record.setIntDetect_ScoreToString(new int[]{3, 2, 1, 6, 5, 4, 0, 0, 0, 0, 0, 0});
        record.setIs_Finish(1);
        record.setIs_Enable(1);
        SPOZDetectRecordDB db = new SPOZDetectRecordDB(host.app);
        db.InsertData(record);

        MineDetectActivity detect = (MineDetectActivity) DailyCourseTest.fromDrawer(host, "Detection", MineDetectActivity.class);
        MemberZoneTest.waitFor(host, () -> db.getUnUploadItem().isEmpty());
        for (int i = 0; i < 100 && detect.findViewById(R.id.progressBar_ll).isShown(); i++)
            host.runFor(300);
        TestHost.tap(detect.findViewById(R.id.btnGoDetectReport));
        host.openPage(detect.findViewById(R.id.detectResultWeb));
        assertTrue(host.page, host.page.contains("<td>core</td><td>15</td><td>6</td>"));    // speed from the g-sensor scores, angle from the gyro's
    }
}
