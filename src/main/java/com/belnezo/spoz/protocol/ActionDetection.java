/*
 * Scores a wearer's motion against reference movement tables, one 24-hex-digit beacon reading at a
 * time. getUserSensor turns each reading into six signed axes: three g-sensor, then three gyro.
 * getCharacteristic or getBodyCharacteristic must load the reference tables before checkAction can
 * score. checkAction first rejects still readings, then walks that player's cursor through the
 * reference times near the current time. It returns level 1 to 5 for a match, or 0. All state is
 * static and shared across callers: active tables, per-player cursors, per-player previous
 * readings, raw-sample lists and running six-axis extremes.
 */
package com.belnezo.spoz.protocol;

import android.util.Log;

import com.belnezo.spoz.data.AI_RawData;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;

public class ActionDetection {
    /**
     * Raw samples for the current body part. setAI_RawDataBody picks the list from
     * nowBodyPartType, and getDetectSixAxisMaxMin checks the same list's size.
     */
    private static ArrayList<AI_RawData> ai_rawDataHandList = new ArrayList<>();
    private static ArrayList<AI_RawData> ai_rawDataWaistList = new ArrayList<>();
    private static ArrayList<AI_RawData> ai_rawDataFootList = new ArrayList<>();
    /**
     * Raw samples gathered when IsCommunity30 is set outside detect mode. setAI_RawData adds to
     * it, and resetAction clears it.
     */
    private static ArrayList<AI_RawData> ai_rawDataList = new ArrayList<>();
    /**
     * Active reference tables read by checkAction. Entry i has time timeData[i] and axes at
     * [i*3]..[i*3+2] of the other two. They are either set directly by getCharacteristic or
     * swapped in from the per-part tables by getNowCompareTimeData. While timeData is null,
     * checkAction returns 0.
     */
    private static float[] timeData = null;
    private static double[] gsensorData, gyroData;
    /**
     * Starts as Hand. Because timeData starts null, the first getNowCompareTimeData call still
     * installs tables.
     */
    private static BodyPartType nowBodyPartType = BodyPartType.Hand;

    /**
     * True until setDetectSixAxisMaxMin seeds the extremes with the first reading.
     * setInitDetectMaxMin sets it back to true.
     */
    private static boolean IsOriginate = true;
    /**
     * Chooses how checkAction spots stillness. When false, it uses the six-axis change since the
     * previous reading (checkStatic). When true, it uses gyro magnitude alone (checkStaticGyro).
     * Only setIsDetectState sets it to true.
     */
    private static boolean IsDetectState = false;

    //紀錄場景比對時間資料

    private static float[] timeDataHand = null;
    /**
     * Per-part reference tables filled by getBodyCharacteristic (modeType 1, 2, 3). They only
     * become active when getNowCompareTimeData copies their references into timeData, gsensorData
     * and gyroData.
     */
    private static float[] timeDataWaist = null;
    private static float[] timeDataFoot = null;


    public enum BodyPartType {
        Hand,
        Waist,
        Foot
    }

    private static double[] gsensorDataHand, gsensorDataWaist, gsensorDataFoot;
    private static double[] gyroDataHand, gyroDataWaist, gyroDataFoot;

    /**
     * Minimum number of colon-separated fields in one reference record: time, three gyro values,
     * then three g-sensor values.
     */
    private static final int SENSOR_DATALENGH = 7;

    /**
     * Half-width of the time window in checkAction. Only hard narrows it; easy and normal both
     * allow ±2.0 around the given time.
     */
    private static final float TIMEOFFSET_EASY = 2.0f;
    private static final float TIMEOFFSET_NORMAL = 2.0f;
    private static final float TIMEOFFSET_HARD = 1.75f;

    /**
     * Largest gyro Euclidean distance from the reference entry that still counts as a match. A
     * smaller value is stricter.
     */
    private static final int SENSOROFFSET_EASY = 3000;
    private static final int SENSOROFFSET_NORMAL = 1900;
    private static final int SENSOROFFSET_HARD = 1800;

    /**
     * Difficulty codes accepted by getTimeOffset and getSensorOffset. Any other value falls back
     * to the easy settings.
     */
    private static final int DIFFICULT_EASY = 0;
    private static final int DIFFICULT_NORMAL = 1;
    private static final int DIFFICULT_HARD = 2;

    /**
     * Next reference index to inspect for each player slot, indexed by checkAction's val. The five
     * slots limit val to 0..4.
     */
    private static int[] timeReadCounter = {0, 0, 0, 0, 0};
    /**
     * Previous six-axis reading for each player, chosen by the position of its MAC in
     * Global.baseProtocolList (0..3). Each starts at zero, so the first reading is compared
     * against the origin.
     */
    private static double[] user1 = {0, 0, 0, 0, 0, 0};
    private static double[] user2 = {0, 0, 0, 0, 0, 0};
    private static double[] user3 = {0, 0, 0, 0, 0, 0};
    private static double[] user4 = {0, 0, 0, 0, 0, 0};
    /**
     * Running extremes of the signed readings seen during detection. getDetectSixAxisMaxMin
     * reports them.
     */
    private static double maxGsensorX = 0;
    private static double minGsensorX = 0;
    private static double maxGsensorY = 0;
    private static double minGsensorY = 0;
    private static double maxGsensorZ = 0;
    private static double minGsensorZ = 0;
    private static double maxGyroX = 0;
    private static double minGyroX = 0;
    private static double maxGyroY = 0;
    private static double minGyroY = 0;
    private static double maxGyroZ = 0;
    private static double minGyroZ = 0;

    /**
     * Zeroes the match cursors and previous readings in place, and empties all four raw-sample
     * lists. The extremes and IsDetectState are left as they are.
     */
    public static void resetAction() {
        if (MyVariable.deBugMode) {
            Log.d("action", "1113 resetAction");
        }
        for (int i = 0; i < timeReadCounter.length; i++) {
            timeReadCounter[i] = 0;
        }

        for (int i = 0; i < 6; i++) {
            user1[i] = 0;
            user2[i] = 0;
            user3[i] = 0;
            user4[i] = 0;
        }

        ai_rawDataList.clear();

        ai_rawDataHandList.clear();
        ai_rawDataWaistList.clear();
        ai_rawDataFootList.clear();
    }

    /**
     * Decodes a beacon hex string into six signed axes. The string needs at least 24 hex digits;
     * this method does no length check of its own.
     */
    public static Double[] getUserSensorData(String beaconData) {
        return getUserSensor(beaconData);
    }

    /**
     * Records the reading with its time only while the multiplayer game state is Game; otherwise
     * the sample is dropped.
     */
    public static void setAI_RawData(Float time, Double[] UserSensor) {
        if (Global.getMultiplayerGameSate() == Global.MultiplayerGameSate.Game) {
            AI_RawData aI_RawData = new AI_RawData();
            aI_RawData.setTIME(time);
            aI_RawData.setUserSensor(UserSensor);
            ai_rawDataList.add(aI_RawData);
        }
    }

    /**
     * Same gate as setAI_RawData. The sample goes to the list for nowBodyPartType, which
     * checkAction may have just switched.
     */
    public static void setAI_RawDataBody(Float time, Double[] UserSensor) {
        if (Global.getMultiplayerGameSate() == Global.MultiplayerGameSate.Game) {
            AI_RawData aI_RawData = new AI_RawData();
            aI_RawData.setTIME(time);
            aI_RawData.setUserSensor(UserSensor);
            switch (nowBodyPartType) {
                case Waist:
                    ai_rawDataWaistList.add(aI_RawData);
                    break;
                case Foot:
                    ai_rawDataFootList.add(aI_RawData);
                    break;
                case Hand:
                default:
                    ai_rawDataHandList.add(aI_RawData);
            }
        }
    }

    /**
     * Matches the exact strings "Foot", "Waist" and "Hand"; any other text yields the hand list.
     * It returns the field itself, so the caller sees later adds and clears.
     */
    public static ArrayList<AI_RawData> getBodyAI_RawData(String nowBodyPartType) {
        if (nowBodyPartType.contentEquals("Foot")) {
            return ai_rawDataFootList;
        } else if (nowBodyPartType.contentEquals("Waist")) {
            return ai_rawDataWaistList;
        } else if (nowBodyPartType.contentEquals("Hand")) {
            return ai_rawDataHandList;
        } else {
            return ai_rawDataHandList;
        }
    }

    /**
     * Scores one reading for player slot val at the given time. It returns 0 for no data,
     * stillness or no match, and 1..5 from getHitGSensorLevel on a match. Even a reading that
     * finds no match still updates the extremes, analysis data, calories and raw-sample lists.
     * macAdd selects the body part, the stillness slot and the protocol to update.
     */
    public static int checkAction(Float time, String BeaconData, int difficulty, int val, String macAdd) {
        if (MyVariable.deBugMode) {
            Log.d("action", "1203 checkAction");
        }

        //切換身體資料
        if (!Global.IsCommunity30 || MyVariable.NowActivity.IsDetectMode) {
            // Switches the active tables to the body part set for this device before any data
            // check. The timeData null test that follows therefore sees that part's tables.
            getNowCompareTimeData(Global.getBaseProtocolByMac(macAdd).getBodyPartType());
        }

        // Input that is short, all zeros, or has no tables ends here, before decoding, so
        // getUserSensor never gets fewer than 24 characters from this path.
        Double[] UserSensor;

        //檢查是否有資料可進行分析
        if (BeaconData.length() < 24 || BeaconData.equals("000000000000000000000000") || timeData == null)
            return 0;

        float timeoffset = getTimeOffset(difficulty);

        UserSensor = getUserSensorData(BeaconData);

        //判斷目前狀態
        if (IsDetectState) {
            // Gyro-only stillness test: |x|+|y|+|z| below 200 counts as still. For example, gyro
            // (50, -60, 80) sums to 190 and returns 0.
            if (checkStaticGyro(UserSensor[3], UserSensor[4], UserSensor[5], 200.0))
                return 0;
        } else {
            // checkStatic also stores this reading as the player's previous one. Because of that,
            // the next call measures change from here even when this call returns 0.
            if (checkStatic(macAdd, UserSensor[0], UserSensor[1], UserSensor[2], UserSensor[3], UserSensor[4], UserSensor[5], 200.0))
                return 0;
        }

        // Extremes are tracked on the signed readings. The calls that follow get absolute values.
        if (!Global.IsCommunity30 || MyVariable.NowActivity.IsDetectMode) {
            //設定最大與最小的值
            setDetectSixAxisMaxMin(UserSensor[0], UserSensor[1], UserSensor[2], UserSensor[3], UserSensor[4], UserSensor[5]);
        }

        setAnalysysData(macAdd, Math.abs(UserSensor[0]), Math.abs(UserSensor[1]), Math.abs(UserSensor[2]), Math.abs(UserSensor[3]), Math.abs(UserSensor[4]), Math.abs(UserSensor[5]));
        addCaloriesByGensor(macAdd, Math.abs(UserSensor[0]), Math.abs(UserSensor[1]), Math.abs(UserSensor[2]));

        // The Community30 list is used outside detect mode. Otherwise the per-body-part lists take
        // the sample, which matches the table switch above.
        if (Global.IsCommunity30 && !MyVariable.NowActivity.IsDetectMode) {
            setAI_RawData(Global.VideoTime, UserSensor);
        } else {
            setAI_RawDataBody(Global.VideoTime, UserSensor);
        }

        if (MyVariable.deBugMode) {
            Log.d("action", "1113 time=" + time);
        }
        if (MyVariable.deBugMode) {
            Log.d("action", "1113 timeoffset=" + timeoffset);
        }
        if (MyVariable.deBugMode) {
            Log.d("action", "1113 timeData.length=" + timeData.length);
        }
        if (MyVariable.deBugMode) {
            Log.d("action", "1113 timeReadCounter[person]=" + timeReadCounter[val]);
        }

        // Resumes from this player's cursor, so reference entries already passed or matched are
        // not scanned again.
        int laseReadCounter = timeReadCounter[val];
        // The scan assumes timeData rises with i. Example: time 10 on hard gives a window of
        // 8.25..11.75. Entries at 7 and 8 are skipped and the cursor advances. Entries at 9 and 11
        // are compared. The entry at 12 stops the scan with 0, and the cursor is left on it for a
        // later call.
        for (int i = laseReadCounter; i < timeData.length; i++) {
            // The entry lies ahead of the window. Later entries are later still, so the scan stops
            // here and keeps this index for the next call.
            if (timeData[i] > (time + timeoffset)) {
                if (MyVariable.deBugMode) {
                    Log.d("action", "1203 time out timeData[i]=" + timeData[i]);
                }
                timeReadCounter[val] = i;
                return 0;
            }

            // The entry lies behind the window and can never match at a later time, so the cursor
            // moves past it.
            if (timeData[i] < (time - timeoffset)) {
                if (MyVariable.deBugMode) {
                    Log.d("action", "1203 contiune i=" + i);
                }
                timeReadCounter[val] = i;
                continue;
            }

            if (MyVariable.deBugMode) {
                Log.d("action", "1203 進行比對");
            }

            //sensor的範圍
            Double sensoff = Double.valueOf(getSensorOffset(difficulty));
            // Euclidean distance between the reference gyro and the user gyro. Example: reference
            // (100, 0, 0) and user (-500, 800, 0) give sqrt(600²+800²) = 1000, which is within
            // even the hard limit of 1800.
            double gyrodata = Math.sqrt(Math.pow(gyroData[i * 3] - UserSensor[3], 2) + Math.pow(gyroData[i * 3 + 1] - UserSensor[4], 2) + Math.pow(gyroData[i * 3 + 2] - UserSensor[5], 2));

            if (MyVariable.deBugMode) {
                Log.d("action_SensorData", "===============================================================");
                Log.e("action_SensorData", "user X:" + UserSensor[3] + "  coach X:" + gyroData[i * 3] + "\n" +
                        "user Y:" + UserSensor[4] + "  coach Y:" + gyroData[i * 3 + 1] + "\n" +
                        "user Z:" + UserSensor[5] + "  coach Z:" + gyroData[i * 3 + 2]);
                Log.e("action_SensorData", "gyrodata X:" + Math.sqrt(Math.pow(gyroData[i * 3] - UserSensor[3], 2))
                        + "\n" + "gyrodata Y:" + Math.sqrt(Math.pow(gyroData[i * 3 + 1] - UserSensor[4], 2))
                        + "\n" + "gyrodata Z:" + Math.sqrt(Math.pow(gyroData[i * 3 + 2] - UserSensor[5], 2)));
                Log.d("action_SensorData", "===============================================================");
            }

            // Magnitudes of the reference and user g-sensor vectors. A match needs the user
            // magnitude to be at least a third of the reference one.
            double boardata = Math.sqrt(Math.pow(gsensorData[i * 3], 2) + Math.pow(gsensorData[i * 3 + 1], 2) + Math.pow(gsensorData[i * 3 + 2], 2));
            double userdata = Math.sqrt(Math.pow(UserSensor[0], 2) + Math.pow(UserSensor[1], 2) + Math.pow(UserSensor[2], 2));

            // On a failed match the cursor is left where it was, and the next entry in the window
            // is tried.
            if (gyrodata > sensoff || userdata < boardata / 3) continue;

            // Moves the cursor past the matched entry so it cannot score again. When the match is
            // the last entry, the cursor stays on it.
            if ((i + 1) < timeData.length) timeReadCounter[val] = i + 1;

            return getHitGSensorLevel(userdata, boardata);
        }
        return 0;
    }

    /**
     * Resets only the match cursors. Previous readings, raw lists and extremes are kept.
     */
    public static void resetActionData() {
        for (int i = 0; i < timeReadCounter.length; i++) {
            timeReadCounter[i] = 0;
        }
    }

    /**
     * Returns 12 values in this order: gyro max x, y, z; g-sensor max x, y, z; gyro min x, y, z;
     * g-sensor min x, y, z. This order differs from the reading order, which puts the g-sensor
     * first. It returns all zeros while the current body part's raw list is empty.
     */
    public static double[] getDetectSixAxisMaxMin() {
        int needSize = 0;
        switch (nowBodyPartType) {
            case Hand:
                needSize = ai_rawDataHandList.size();
                break;
            case Waist:
                needSize = ai_rawDataWaistList.size();
                break;
            case Foot:
                needSize = ai_rawDataFootList.size();
                break;
        }

        if (needSize < 1)
            return new double[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        else
            return new double[]{maxGyroX, maxGyroY, maxGyroZ, maxGsensorX, maxGsensorY, maxGsensorZ,
                    minGyroX, minGyroY, minGyroZ, minGsensorX, minGsensorY, minGsensorZ};
    }

    /**
     * Passes the six absolute values to the device's protocol object. Nothing happens when the MAC
     * has no protocol.
     */
    private static void setAnalysysData(String macAdd, double gsensorXDiff, double gSensorYDiff, double gSensorZDiff, double gyroXDiff, double gyroYDiff, double gyroZDiff) {
        Double gsensorXTemp = gsensorXDiff;
        Double gSensorYTemp = gSensorYDiff;
        Double gSensorZTemp = gSensorZDiff;

        Double gyroXTemp = gyroXDiff;
        Double gyroYTemp = gyroYDiff;
        Double gyroZTemp = gyroZDiff;

        BaseProtocol bp = Global.getBaseProtocol(macAdd);
        if (bp == null) return;

        bp.calAnalysysData(gsensorXTemp, gSensorYTemp, gSensorZTemp, gyroXTemp, gyroYTemp, gyroZTemp);
    }

    /**
     * Calories scale with the sum of absolute g-sensor values divided by 1000, then times 0.01.
     * For example, (1000, 500, 500) gives 2.0 × 0.01 = 0.02.
     */
    private static void addCaloriesByGensor(String macAdd, double x, double y, double z) {
        float totalSensor = (float) x / 1000 + (float) y / 1000 + (float) z / 1000;

        BaseProtocol bp = Global.getBaseProtocol(macAdd);

        if (bp == null) return;

        if (MyVariable.deBugMode) {
            if (MyVariable.deBugMode)
                Log.d("addCaloriesByGensor", "mac:" + macAdd
                        + "  gx:" + x
                        + "  gy:" + y
                        + "  gz:" + z);
        }
        bp.setCaloriesLevel(totalSensor * 0.01f);
    }

    /**
     * Only decodes and logs in debug mode. The string goes to getUserSensor without a length
     * check.
     */
    public static void getBeaconString(String macAdd, String s) {

        Double[] sensor = getUserSensor(s);
        if (MyVariable.deBugMode) {
            Log.d("checkIsExist", macAdd
                    + "  gsensorx:" + sensor[0]
                    + "  gsensory:" + sensor[1]
                    + "  gsensorz:" + sensor[2]
                    + "  gyrox:" + sensor[3]
                    + "  gyroy:" + sensor[4]
                    + "  gyroz:" + sensor[5]);
        }

    }

    /**
     * Reads six little-endian 16-bit pairs from hex digits 0..23: digits 0..11 are g-sensor x, y,
     * z and digits 12..23 are gyro x, y, z. A short string or non-hex digits make substring or
     * parseInt throw.
     */
    private static Double[] getUserSensor(String BeaconData) {
        double x1 = getSwapData(Integer.parseInt(BeaconData.substring(0, 2), 16), Integer.parseInt(BeaconData.substring(2, 4), 16));
        double y1 = getSwapData(Integer.parseInt(BeaconData.substring(4, 6), 16), Integer.parseInt(BeaconData.substring(6, 8), 16));
        double z1 = getSwapData(Integer.parseInt(BeaconData.substring(8, 10), 16), Integer.parseInt(BeaconData.substring(10, 12), 16));
        double xr1 = getSwapData(Integer.parseInt(BeaconData.substring(12, 14), 16), Integer.parseInt(BeaconData.substring(14, 16), 16));
        double yr1 = getSwapData(Integer.parseInt(BeaconData.substring(16, 18), 16), Integer.parseInt(BeaconData.substring(18, 20), 16));
        double zr1 = getSwapData(Integer.parseInt(BeaconData.substring(20, 22), 16), Integer.parseInt(BeaconData.substring(22, 24), 16));

        return new Double[]{Double.valueOf(x1), Double.valueOf(y1), Double.valueOf(z1), Double.valueOf(xr1), Double.valueOf(yr1), Double.valueOf(zr1)};
    }

    //低位元組與高位元組組合成有號數值
    private static double getSwapData(int l, int h) {
        // Joins the low and high bytes and maps 32768..65535 to negative numbers. Example: low
        // 0x10 and high 0xFF give 65296, and 65296 − 65536 = −240.
        int sum = l | (h << 8);
        return Double.valueOf(sum >= 32768 ? 0 - (65536 - sum) : sum);
    }

    /**
     * Parses the text before the first space as comma-separated records. Each record is split on
     * the full-width colon into time, gyro x, y, z and g-sensor x, y, z. The records are written
     * straight into the active tables. They stay active until checkAction switches to a different
     * body part.
     */
    public static void getCharacteristic(String str) {
        // Anything after the first space is ignored. With no space, the whole string is used.
        int space = str.indexOf(' ');
        if (space == -1) space = str.length();
        String[] fristStr = str.substring(0, space).split(",");

        if (fristStr.length < 0) return;

        // The count is published before parsing, so it is the record count even when parsing stops
        // early.
        Global.FeatureTimes = fristStr.length;

        if (MyVariable.deBugMode) {
            if (MyVariable.deBugMode)
                Log.d("action", "1106 dataset size= " + fristStr.length);
        }

        // The arrays are allocated for every record up front. If parsing stops at a short record,
        // entries from that one onward stay zero.
        timeData = new float[fristStr.length];
        gsensorData = new double[fristStr.length * 3];
        gyroData = new double[fristStr.length * 3];

        for (int i = 0; i < fristStr.length; i++) {
            // An empty input gives one empty record. Its split has one field, so the loop returns,
            // leaving FeatureTimes = 1 and timeData = {0}.
            String[] buf = fristStr[i].split("：");
            if (buf.length < SENSOR_DATALENGH) return;

            timeData[i] = Float.parseFloat(buf[0]);

            gyroData[i * 3] = Double.parseDouble(buf[1]);
            gyroData[i * 3 + 1] = Double.parseDouble(buf[2]);
            gyroData[i * 3 + 2] = Double.parseDouble(buf[3]);

            gsensorData[i * 3] = Double.parseDouble(buf[4]);
            gsensorData[i * 3 + 1] = Double.parseDouble(buf[5]);
            gsensorData[i * 3 + 2] = Double.parseDouble(buf[6]);
        }

        Log.d("action", "1106 dataset size= " + timeData.length);
    }

    //modeType :1 = 手、2 ＝腰 3＝腳
    public static void getBodyCharacteristic(String str, int modeType) {

        // Same record format as getCharacteristic, parsed into new arrays and stored under hand,
        // waist or foot for modeType 1, 2 or 3. Any other modeType parses the data but keeps
        // nothing. The active tables are not touched.
        int space = str.indexOf(' ');
        if (space == -1) space = str.length();
        String[] fristStr = str.substring(0, space).split(",");

        if (fristStr.length < 0) return;

        float[] tempTimeData = new float[fristStr.length];
        double[] tempGyroData = new double[fristStr.length * 3];
        double[] tempGsensorData = new double[fristStr.length * 3];

        for (int i = 0; i < fristStr.length; i++) {
            String[] buf = fristStr[i].split("：");
            // A short record ends parsing, and later slots stay zero; the partial tables are still
            // stored below.
            if (buf.length < SENSOR_DATALENGH) break;

            tempTimeData[i] = Float.parseFloat(buf[0]);
            tempGyroData[i * 3] = Double.parseDouble(buf[1]);
            tempGyroData[i * 3 + 1] = Double.parseDouble(buf[2]);
            tempGyroData[i * 3 + 2] = Double.parseDouble(buf[3]);
            tempGsensorData[i * 3] = Double.parseDouble(buf[4]);
            tempGsensorData[i * 3 + 1] = Double.parseDouble(buf[5]);
            tempGsensorData[i * 3 + 2] = Double.parseDouble(buf[6]);
        }

        // The count stored here is the full record count, not the number actually parsed.
        switch (modeType) {
            case 1:
                Global.FeatureTimesHand = fristStr.length;
                timeDataHand = tempTimeData;
                gyroDataHand = tempGyroData;
                gsensorDataHand = tempGsensorData;
                break;
            case 2:
                Global.FeatureTimesWaist = fristStr.length;
                timeDataWaist = tempTimeData;
                gyroDataWaist = tempGyroData;
                gsensorDataWaist = tempGsensorData;
                break;
            case 3:
                Global.FeatureTimesFoot = fristStr.length;
                timeDataFoot = tempTimeData;
                gyroDataFoot = tempGyroData;
                gsensorDataFoot = tempGsensorData;
                break;
        }
    }

    //判斷比對時間

    private static boolean getNowCompareTimeData(BodyPartType bodyPartType) {
        // Returns early when the part is unchanged and tables are active. Reloaded per-part tables
        // therefore only take effect after a part change, or while timeData is null. The method
        // always returns true.
        if (nowBodyPartType == bodyPartType && timeData != null) return true;

        // Any value other than Hand or Waist selects the foot tables.
        switch (bodyPartType) {
            case Hand:
                nowBodyPartType = BodyPartType.Hand;
                timeData = timeDataHand;
                gsensorData = gsensorDataHand;
                gyroData = gyroDataHand;
                break;
            case Waist:
                nowBodyPartType = BodyPartType.Waist;
                timeData = timeDataWaist;
                gsensorData = gsensorDataWaist;
                gyroData = gyroDataWaist;
                break;
            case Foot:
            default:
                nowBodyPartType = BodyPartType.Foot;
                timeData = timeDataFoot;
                gsensorData = gsensorDataFoot;
                gyroData = gyroDataFoot;
                break;
        }

        return true;
    }

    /**
     * Matches the g-sensor axes against four fixed reference vectors by the sum of per-axis
     * absolute differences. It returns the nearest one's number, 1..4, when that sum is below
     * 1000, and 0 otherwise.
     */
    public static int checkPlayerAction(String beaconData) {
        double playerData[][] = {
                {1466, -225, -1450, 14, -12, -46},
                {-1955, -275, 59, 48, -54, -90},
                {-1226, 730, 1392, 36, -83, -53},
                {236, 1826, -912, 50, -68, -64}
        };
        Double[] total = {9999.0, 9999.0, 9999.0, 9999.0};
        double totaldata = 9999;
        int playindex = 0;
        Double[] UserSensor = getUserSensorData(beaconData);

        // Returns 0 when the gyro magnitude sum is below 200.
        if (checkStaticGyro(UserSensor[3], UserSensor[4], UserSensor[5], 200.0))
            return 0;

        // Example: reading (1400, -200, -1400) is 66 + 25 + 50 = 141 from the first vector, so the
        // method returns 1. Ties keep the earlier index because the comparison is strict.
        for (int i = 0; i < 4; i++) {
            double gsensorxdata = Math.sqrt(Math.pow(playerData[i][0] - UserSensor[0], 2));
            double gsensorydata = Math.sqrt(Math.pow(playerData[i][1] - UserSensor[1], 2));
            double gsensorzdata = Math.sqrt(Math.pow(playerData[i][2] - UserSensor[2], 2));
            double sumdata = gsensorxdata + gsensorydata + gsensorzdata;

            if (MyVariable.deBugMode) {
                if (MyVariable.deBugMode) Log.d("action", "0526 total=" + sumdata);
            }

            total[i] = sumdata;
            if (totaldata > sumdata) {
                totaldata = sumdata;
                playindex = i;
            }
        }

        if (totaldata < 1000) {
            if (MyVariable.deBugMode) {
                if (MyVariable.deBugMode) Log.d("action", "0526 conform player=" + (playindex + 1));
            }
            return (playindex + 1);
        }

        return 0;
    }

    /**
     * Uses a much looser limit than checkAction: the six-axis change since this player's previous
     * reading must be below 9000. It also replaces that stored reading.
     */
    public static boolean checkIsStillState(String macAdd, String BeaconData) {
        if (BeaconData.length() < 24 || BeaconData.equals("000000000000000000000000"))
            return false;

        Double[] UserSensor = getUserSensorData(BeaconData);
        // Short or all-zero input returns false above, before decoding.
        if (checkStatic(macAdd, UserSensor[0], UserSensor[1], UserSensor[2], UserSensor[3], UserSensor[4], UserSensor[5], 9000.0)) {
            return true;
        }

        return false;
    }

    /**
     * Compares the reading with the previous one for the MAC's position in
     * Global.baseProtocolList, using six-axis Euclidean distance. It returns true when the
     * distance is below val.
     */
    private static boolean checkStatic(String macAdd, double gSensorX, double gSensorY, double gSensorZ, double gyroX, double gyroY, double gyroZ, Double val) {
        int innerCounter = 0;
        double laseReadCounter[] = {gSensorX, gSensorY, gSensorZ, gyroX, gyroY, gyroZ};
        // innerCounter ends at the MAC's index, or at the list size if the MAC is absent.
        for (BaseProtocol baseProtocol : Global.baseProtocolList) {
            if (baseProtocol.getMacAddress().contentEquals(macAdd)) {
                break;
            }
            innerCounter++;
        }

        if (MyVariable.deBugMode) {
            Log.d("checkStatic_User_1", "laseReadCounter:" +
                    gSensorX + ", " +
                    gSensorY + ", " +
                    gSensorZ + ", " +

                    gyroX + ", " +
                    gyroY + ", " +
                    gyroZ);

        }

        // Positions outside 0..3 keep this value of 10 and store no reading. With limits of 200 or
        // 9000 they always count as still.
        double totaldata = 10;

        switch (innerCounter) {
            case 0:
                if (MyVariable.deBugMode) {
                    Log.d("20220426", "user1:" +
                            user1[0] + ", " +
                            user1[1] + ", " +
                            user1[2] + ", " +

                            user1[3] + ", " +
                            user1[4] + ", " +
                            user1[5]
                    );
                }
                if (MyVariable.deBugMode) {
                    Log.d("20220426", "laseReadCounter:" +
                            laseReadCounter[0] + ", " +
                            laseReadCounter[1] + ", " +
                            laseReadCounter[2] + ", " +

                            laseReadCounter[3] + ", " +
                            laseReadCounter[4] + ", " +
                            laseReadCounter[5]);
                }
                // Example: previous (0, 0, 1000, 0, 0, 0) and reading (300, 0, 1400, 0, 0, 0) give
                // sqrt(300²+400²) = 500, which is not below 200, so the reading is not still.
                totaldata = Math.sqrt(
                        Math.pow(user1[0] - laseReadCounter[0], 2) +
                                Math.pow(user1[1] - laseReadCounter[1], 2) +
                                Math.pow(user1[2] - laseReadCounter[2], 2) +

                                Math.pow(user1[3] - laseReadCounter[3], 2) +
                                Math.pow(user1[4] - laseReadCounter[4], 2) +
                                Math.pow(user1[5] - laseReadCounter[5], 2));
                if (MyVariable.deBugMode) {
                    Log.d("20220426", "spozgyrodata:" + totaldata);
                }
                // The stored slot now points to the new local array. resetAction later zeroes that
                // array in place.
                user1 = laseReadCounter;
                break;
            case 1:
                if (MyVariable.deBugMode) {
                    Log.d("checkStatic_User_2", "user2:" +
                            user2[0] + ", " +
                            user2[1] + ", " +
                            user2[2] + ", " +

                            user2[3] + ", " +
                            user2[4] + ", " +
                            user2[5]);
                }

                totaldata = Math.sqrt(
                        Math.pow(user2[0] - laseReadCounter[0], 2) +
                                Math.pow(user2[1] - laseReadCounter[1], 2) +
                                Math.pow(user2[2] - laseReadCounter[2], 2) +

                                Math.pow(user2[3] - laseReadCounter[3], 2) +
                                Math.pow(user2[4] - laseReadCounter[4], 2) +
                                Math.pow(user2[5] - laseReadCounter[5], 2));

                user2 = laseReadCounter;
                break;
            case 2:
                if (MyVariable.deBugMode) {
                    Log.d("checkStatic_User_3", "user3:" +
                            user3[0] + ", " +
                            user3[1] + ", " +
                            user3[2] + ", " +

                            user3[3] + ", " +
                            user3[4] + ", " +
                            user3[5]);
                }
                totaldata = Math.sqrt(
                        Math.pow(user3[0] - laseReadCounter[0], 2) +
                                Math.pow(user3[1] - laseReadCounter[1], 2) +
                                Math.pow(user3[2] - laseReadCounter[2], 2) +

                                Math.pow(user3[3] - laseReadCounter[3], 2) +
                                Math.pow(user3[4] - laseReadCounter[4], 2) +
                                Math.pow(user3[5] - laseReadCounter[5], 2));

                user3 = laseReadCounter;
                break;
            case 3:
                if (MyVariable.deBugMode) {
                    Log.d("checkStatic_User_4", "user4:" +
                            user4[0] + ", " +
                            user4[1] + ", " +
                            user4[2] + ", " +

                            user4[3] + ", " +
                            user4[4] + ", " +
                            user4[5]);
                }
                totaldata = Math.sqrt(
                        Math.pow(user4[0] - laseReadCounter[0], 2) +
                                Math.pow(user4[1] - laseReadCounter[1], 2) +
                                Math.pow(user4[2] - laseReadCounter[2], 2) +

                                Math.pow(user4[3] - laseReadCounter[3], 2) +
                                Math.pow(user4[4] - laseReadCounter[4], 2) +
                                Math.pow(user4[5] - laseReadCounter[5], 2));

                user4 = laseReadCounter;
                break;
        }

        if (MyVariable.deBugMode) {
            Log.d("checkStatic_User", "spozgyrodata:" + totaldata + "    val:" + innerCounter);
        }

        // The comparison is strict, so a distance exactly equal to val is not still.
        return totaldata < val;
    }

    /**
     * sqrt(pow(v, 2)) is |v|, so the test is |x|+|y|+|z| < val, an L1 norm rather than a Euclidean
     * one.
     */
    private static boolean checkStaticGyro(Double gyrox, Double gyroy, Double gyroz, Double val) {
        double gyrodatax = Math.sqrt(Math.pow(gyrox - 0, 2));
        double gyrodatay = Math.sqrt(Math.pow(gyroy - 0, 2));
        double gyrodataz = Math.sqrt(Math.pow(gyroz - 0, 2));

        if (MyVariable.deBugMode) {
            Log.d("20220426", "gyrox:" + gyrox
                    + " gyroy:" + gyroy
                    + " gyroz:" + gyroz);
        }

        // Example: (120, -50, 20) sums to 190, which is below 200, so the reading counts as still.
        double gyrodata = gyrodatax + gyrodatay + gyrodataz;
        if (MyVariable.deBugMode) {
            Log.d("checkStatic", "spozgyrodata:" + gyrodata);
        }

        return (gyrodata < val);
    }

    /**
     * Same L1 test as checkStaticGyro, applied to the g-sensor axes.
     */
    private static boolean checkStaticGSenser(Double gsx, Double gsy, Double gsz, Double val) {
        double gsensordatax = Math.sqrt(Math.pow(gsx - 0, 2));
        double gsensordatay = Math.sqrt(Math.pow(gsy - 0, 2));
        double gsensordataz = Math.sqrt(Math.pow(gsz - 0, 2));

        if (MyVariable.deBugMode) {
            Log.d("20220426", "gyrodatax:" + gsensordatax +
                    " gyrodatay:" + gsensordatay +
                    " gyrodataz:" + gsensordataz);
        }

        double gyrodata = gsensordatax + gsensordatay + gsensordataz;
        if (MyVariable.deBugMode) {
            Log.d("checkStatic", "spozgyrodata:" + gyrodata);
        }

        return (gyrodata < val);
    }

    /**
     * Returns the live list field, which shares later adds and resetAction clears.
     */
    public static ArrayList<AI_RawData> getAI_RawData() {
        return ai_rawDataList;
    }

    /**
     * Levels are fifths of the reference magnitude. For reference 1000: above 1000 is 1, above 800
     * is 2, above 600 is 3, above 400 is 4, above 200 is 5, and otherwise 0. From checkAction the
     * user value is at least a third of the reference, so the result there is 1 to 5.
     */
    public static int getHitGSensorLevel(double UserSensor, double boardata) {
        double errorrange = boardata / 5;

        if (boardata < UserSensor) return 1;
        else if (boardata - errorrange < UserSensor) return 2;
        else if (boardata - errorrange * 2 < UserSensor) return 3;
        else if (boardata - errorrange * 3 < UserSensor) return 4;
        else if (boardata - errorrange * 4 < UserSensor) return 5;

        return 0;
    }

    /**
     * Level grows with the absolute difference in steps of Sensor/5. A difference above Sensor
     * gives 0. Example with Sensor 1800: a difference of 500 gives (int)(500/360 + 1) = 2, and a
     * difference of exactly 1800 gives 6.
     */
    private static int getHitLevel(double UserSensor, double boardata, double Sensor) {
        int level = 0;

        double errorrange = Sensor / 5;
        double errorData = 0.0;

        if (UserSensor > boardata)
            errorData = UserSensor - boardata;
        else
            errorData = boardata - UserSensor;

        if (errorData > Sensor)
            level = 0;
        else {
            level = (int) (errorData / errorrange + 1);
        }

        return level;
    }

    /**
     * Maps difficulty to the gyro distance limit used by checkAction. Unknown codes get the easy
     * limit of 3000.
     */
    private static int getSensorOffset(int difficulty) {
        int SensorOffset;
        switch (difficulty) {
            case DIFFICULT_EASY:
                SensorOffset = SENSOROFFSET_EASY;
                break;
            case DIFFICULT_NORMAL:
                SensorOffset = SENSOROFFSET_NORMAL;
                break;
            case DIFFICULT_HARD:
                SensorOffset = SENSOROFFSET_HARD;
                break;
            default:
                SensorOffset = SENSOROFFSET_EASY;
        }
        return SensorOffset;
    }

    /**
     * Maps difficulty to the time window half-width. Unknown codes get 2.0.
     */
    private static float getTimeOffset(int difficulty) {
        float TimeOffset;
        switch (difficulty) {
            case DIFFICULT_EASY:
                TimeOffset = TIMEOFFSET_EASY;
                break;
            case DIFFICULT_NORMAL:
                TimeOffset = TIMEOFFSET_NORMAL;
                break;
            case DIFFICULT_HARD:
                TimeOffset = TIMEOFFSET_HARD;
                break;
            default:
                TimeOffset = TIMEOFFSET_EASY;
        }
        return TimeOffset;
    }

    /**
     * The first reading after a reset seeds both max and min. After that, else-if is enough
     * because a reading above the max cannot also be below the min, since min ≤ max.
     */
    private static void setDetectSixAxisMaxMin(double gx, double gy, double gz, double rx, double ry, double rz) {
        if (IsOriginate) {
            IsOriginate = false;
            maxGsensorX = gx;
            minGsensorX = gx;
            maxGsensorY = gy;
            minGsensorY = gy;
            maxGsensorZ = gz;
            minGsensorZ = gz;
            maxGyroX = rx;
            minGyroX = rx;
            maxGyroY = ry;
            minGyroY = ry;
            maxGyroZ = rz;
            minGyroZ = rz;
        } else {
            if (gx > maxGsensorX) maxGsensorX = gx;
            else if (gx < minGsensorX) minGsensorX = gx;

            if (gy > maxGsensorY) maxGsensorY = gy;
            else if (gy < minGsensorY) minGsensorY = gy;

            if (gz > maxGsensorZ) maxGsensorZ = gz;
            else if (gz < minGsensorZ) minGsensorZ = gz;

            if (rx > maxGyroX) maxGyroX = rx;
            else if (rx < minGyroX) minGyroX = rx;

            if (ry > maxGyroY) maxGyroY = ry;
            else if (ry < minGyroY) minGyroY = ry;

            if (rz > maxGyroZ) maxGyroZ = rz;
            else if (rz < minGyroZ) minGyroZ = rz;
        }

    }

    /**
     * Clears the extremes and reseeds from the next reading. It also returns stillness detection
     * to the six-axis change test.
     */
    public static void setInitDetectMaxMin() {
        IsDetectState = false;
        IsOriginate = true;
        maxGsensorX = 0;
        minGsensorX = 0;
        maxGsensorY = 0;
        minGsensorY = 0;
        maxGsensorZ = 0;
        minGsensorZ = 0;
        maxGyroX = 0;
        minGyroX = 0;
        maxGyroY = 0;
        minGyroY = 0;
        maxGyroZ = 0;
        minGyroZ = 0;
    }

    /**
     * From now on checkAction uses the gyro-only stillness test, until setInitDetectMaxMin runs.
     */
    public static void setIsDetectState() {
        IsDetectState = true;
    }
}
