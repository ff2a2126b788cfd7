/*
 * Scores one player's motion-sensor readings against a timed reference sequence and keeps that
 * player's running score, calories, hit level, ranking change, signal-strength average and sensor
 * statistics. Scan packets come in through putScanMessage and are queued in axisValues; getSixAxis
 * drains the entries not yet handled into setMessage, which the UpdatePerSec loop does once per
 * second until the video ends. setMessage decodes six signed axes, skips still readings, updates
 * the max/average statistics and calories, then searches timeData from a saved cursor for a
 * reference point within the time window and scores a match. setCharacteristic must supply the
 * reference arrays before any scoring happens, and setMemberData or setReset must run before the
 * summary getters, which read index 0 of their lists.
 */
package com.belnezo.spoz.data;

import android.util.Log;

import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.protocol.GlobalCommunity;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class BindPlayerData implements Serializable {
    private static String TAG="BindPlayerData";
    private MemberData memberData;
    /**
     * 1:上升
     * 2:下降
     * 3:未變化
     */
    public  enum RANKING_STATE{RankRise,RankingDrop,RankUnchanged}
    /**
     * Last ranking value. setUpdateRanking compares the new value against it to decide the state
     * that getNowRankingState reports.
     */
    private int ranking;
    //總分
    private double playerScore=0.0;
    //卡路里
    private float playerCalories=0.0f;
    //卡路里計算判斷值
    private float caloriesLevel=0f;
    //正確次數
    private int CorrectTimes=0;
    /**
     * Only index 0 is used. It is the cursor into timeData where the next setMessage search
     * starts, so reference points that are already passed or already matched are not scanned
     * again.
     */
    private int[] timeReadCounter={0,0,0,0,0};
    /**
     * Six slots in the order acceleration x, y, z, then gyroscope x, y, z. calAnalysysData fills
     * them with absolute values. avgSensorData uses the same layout.
     */
    private double[] maxSensorData={0.0,0.0,0.0,0.0,0.0,0.0};
    private double[] avgSensorData={0.0,0.0,0.0,0.0,0.0,0.0};

    //命中評分等級
    private int HitLevel=0;
    /**
     * Reference times in the same units as the time passed to setMessage. While this is null,
     * setMessage scores nothing.
     */
    private float[] timeData=null;
    /**
     * Three values per timeData entry. Entry i uses indexes i*3 to i*3+2, so the array needs at
     * least 3 * timeData.length values.
     */
    private double[] gyroData;
    private double[] gsensorData;
    private int difficulty=0;
    private static final int DIFFICULT_EASY=0;
    private static final int DIFFICULT_NORMAL=1;
    private static final int DIFFICULT_HARD=2;

    private static final int SENSOROFFSET_EASY=1000;
    private static final int SENSOROFFSET_NORMAL=1000;
    private static final int SENSOROFFSET_HARD=1000;
    private static final float TIMEOFFSET_EASY=2.25f;
    private static final float TIMEOFFSET_NORMAL=2.0f;
    private static final float TIMEOFFSET_HARD=1.75f;

    /**
     * Declared but not read by any shown method.
     */
    private static final int SENSOR_DATALENGH=7;



    /**
     * Each of the four lists holds one XyzData after setMemberData or setReset. The getters
     * overwrite that entry in place with the current statistics.
     */
    private ArrayList<XyzData> maxGsensor=new ArrayList<XyzData>();
    private ArrayList<XyzData> maxGyroscope=new ArrayList<XyzData>();
    private ArrayList<XyzData> AvgGsensor=new ArrayList<XyzData>();
    private ArrayList<XyzData> AvgGyroscope=new ArrayList<XyzData>();


    /**
     * Row index into startLevel used by getWeighted. It must stay between 0 and 6, or scoring
     * throws ArrayIndexOutOfBoundsException.
     */
    private int videoSamplingLevel=0;
    private RANKING_STATE nowRankingState=RANKING_STATE.RankUnchanged;
    /**
     * Besides storing the member, this rebuilds each summary list to a single zero entry, which
     * the get*Gsensor and get*Gyroscope methods require.
     */
    public void setMemberData(MemberData memberData) {
        this.memberData = memberData;
        maxGsensor.clear();
        XyzData axis = new XyzData("0.0","0.0", "0.0");
        maxGsensor.add(axis);
        maxGyroscope.clear();
        XyzData axis1 = new XyzData("0.0","0.0", "0.0");
        maxGyroscope.add(axis1);
        AvgGsensor.clear();
        XyzData axis2 = new XyzData("0.0","0.0", "0.0");
        AvgGsensor.add(axis2);
        AvgGyroscope.removeAll(AvgGyroscope);
        XyzData axis3 = new XyzData("0.0","0.0", "0.0");
        AvgGyroscope.add(axis3);
    }
    /**
     * Compares only the numeric values. A smaller new value gives RankingDrop and a larger one
     * gives RankRise. For example, going from 3 to 1 yields RankingDrop.
     */
    public void setUpdateRanking(int ranking){
        if(this.ranking==ranking){
            this.nowRankingState=RANKING_STATE.RankUnchanged;
        }else if(this.ranking>ranking){
            this.nowRankingState=RANKING_STATE.RankingDrop;
        }else if(this.ranking<ranking){
            this.nowRankingState=RANKING_STATE.RankRise;
        }
        this.ranking=ranking;
    }
    /**
     * Reading the state clears it. A second call returns RankUnchanged until setUpdateRanking
     * records another change.
     */
    public RANKING_STATE getNowRankingState(){
        RANKING_STATE rankingState=this.nowRankingState;
        this.nowRankingState=RANKING_STATE.RankUnchanged;
        return rankingState;
    }

    /**
     * Clears the per-game state, including the queue, the cursor, the AI records, the statistics
     * and the static-detection baseline. It also restarts the idle timer. ranking, RSSI_,
     * scanCount, videoSamplingLevel, memberData and the reference arrays are kept.
     */
    public void setReset(){
        this.playerScore=0.0;
        this.playerCalories=0f;
        this.caloriesLevel=0f;

        AnylisysCount=0;
        HitLevel=0;
        difficulty=0;

        this.CorrectTimes=0;
        // An all-zero baseline makes the next checkStatic call treat its reading as the first one.
        lastSensor=new double[]{0,0,0,0,0,0};
        maxGsensor.clear();
        XyzData axis = new XyzData("0.0","0.0", "0.0");
        maxGsensor.add(axis);
        maxGyroscope.clear();
        XyzData axis1 = new XyzData("0.0","0.0", "0.0");
        maxGyroscope.add(axis1);
        AvgGsensor.clear();
        XyzData axis2 = new XyzData("0.0","0.0", "0.0");
        AvgGsensor.add(axis2);
        AvgGyroscope.clear();
        XyzData axis3 = new XyzData("0.0","0.0", "0.0");
        AvgGyroscope.add(axis3);
        for(int i=0;i<timeReadCounter.length;i++){
            timeReadCounter[i]=0;
        }
        for(int i=0;i<maxSensorData.length;i++){
            maxSensorData[i]=0;
            avgSensorData[i]=0;
        }
        ai_rawDataList.clear();
        axisValues.clear();
        nowAxisPosition=0;
        updateCurrentlySec();
    }

    public void setVideoSamplingLevel(int videoSamplingLevel) {
        this.videoSamplingLevel = videoSamplingLevel;
    }

    /**
     * Only queues the packet; scoring happens later in getSixAxis. The sign of the RSSI is
     * dropped, so -65 is stored as 65, which is the range getBonusPoints expects. memberData must
     * be set when debug logging is on.
     */
    public void putScanMessage(Float time,String message,int rssi_){
        SixAxisValue item=new SixAxisValue();
        item.time=time;
        item.message=message;
        item.rssi_=Math.abs(rssi_);
        axisValues.add(item);
        scanCount++;
        updateCurrentlySec();

        this.RSSI_+=Math.abs(rssi_);
        if(MyVariable.deBugMode) Log.d(TAG, "測試：藍芽 Sensor data ="+memberData.getBlePair()+": "+scanCount);

    }

    /**
     * Integer mean of the absolute RSSI values since the last setResetScanCount. For example, a
     * total of 130 over 2 scans gives 65. With no scans it returns 0.
     */
    public int getAvgRSSI(){
        if(RSSI_>0){
            if(scanCount!=0){
                return RSSI_/scanCount;
            }
        }
        return 0;
    }


    private void updateCurrentlySec(){
        lastUpdateSec=System.currentTimeMillis();
    }
    /**
     * Seconds since the last queued packet or reset. If neither has happened, lastUpdateSec is 0
     * and the result is the time since the epoch.
     */
    public float getLastUpdateSec(){
        float durationSeconds=(System.currentTimeMillis()-lastUpdateSec)/1000.0f;
        return durationSeconds;
    }

    /**
     * Processes queue entries from nowAxisPosition to the end, then moves the position to the
     * queue size so each entry is handled once. IsLock makes a call that arrives while another is
     * running return at once.
     */
    public void getSixAxis(){
        if(MyVariable.deBugMode) Log.d(TAG, "20240818 getSixAxis()");
        if(IsLock){
            if(MyVariable.deBugMode) Log.d(TAG, "20240818 感應器資料被Lock");
            return;
        }
        IsLock=true;
        ArrayList<SixAxisValue> tempList=axisValues;
        // Nothing new has been queued since the last pass.
        if(nowAxisPosition==tempList.size()){
            if(MyVariable.deBugMode) Log.d(TAG, "20240818 資料位置超過特徵值size");
            IsLock=false;
            return;
        }
        for(int i=nowAxisPosition;i<tempList.size();i++){
            SixAxisValue item=tempList.get(i);
            if(MyVariable.deBugMode) Log.d(TAG, "20240818 item.message="+item.message);
            setMessage(item.time,item.message,item.rssi_);
        }
        nowAxisPosition=axisValues.size();
        IsLock=false;
     }

    /**
     * A plain boolean flag, set and cleared only by getSixAxis.
     */
    private boolean IsLock=false;
    private int nowAxisPosition=0;
    private ArrayList<SixAxisValue> axisValues=new ArrayList<>();
    private class SixAxisValue{
        public float time=0.0f;
        public String message="";
        public int rssi_=0;
    }

    //等待7秒後，每秒處理一次累積的感應器資料，直到影片結束
    private class UpdatePerSec implements Runnable{
        @Override
        public void run(){
            try{
                Thread.sleep(7000);
            }catch(InterruptedException e){
                e.printStackTrace();
            }
            while(!GlobalCommunity.videoIsEnd){
                getSixAxis();
                try{
                    Thread.sleep(1000);
                }catch(InterruptedException e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns false only when time equals 1. Every other path returns true, whether or not a hit
     * was scored, so callers read the outcome from getHitLevel and getPlayerScore.
     */
    public boolean setMessage(Float time,String message,int rssi) {
        if(MyVariable.deBugMode) Log.d(TAG, "20240818 setMessage()");
        if (time==1) {
            return false;
        }
        // Packets shorter than 50 characters count as misses. Longer packets keep characters 26 to
        // 49, the 24 hex digits (12 bytes) that getUserSensor decodes.
        if(message.length()>=50){
            message=message.substring(26,50);
        }else{
            setHitLevel(0);
            return true;
        }

        if(message.equals("000000000000000000000000")||timeData==null) {
            setHitLevel(0);
            if (MyVariable.deBugMode)
                Log.d(TAG, "20240818 感應器資料為0");
            return true;
        }


        if(MyVariable.deBugMode)
            Log.d("SHOW_","20240818 VideoTime:"+time + "   " + memberData.getBlePair() + ": " +message);
        // Always the easy window, 2.25, because the argument is 0.
        float timeoffset = getTimeOffset(0);
        Double[] userSensor=this.getUserSensorData(message);
        // Recording happens before the static check, so still readings are also saved for
        // getJsonString.
        setAI_RawData(time,userSensor);

        //判斷是否為靜止中(不計分)
        if (checkStatic(userSensor[0],userSensor[1],userSensor[2],userSensor[3],userSensor[4],userSensor[5],200.0)) {
            if(MyVariable.deBugMode)
                Log.d("SHOW_","20240818 VideoTime:"+time + "   " + memberData.getBlePair()+" 是靜止");
            setHitLevel(0);
            return true;
        }
        if(MyVariable.deBugMode)
            Log.d("TEST_gsensor","20240818 感應器不是靜止 VideoTime:"+time + "   " + memberData.getBlePair());
        //分析計算資料
        setAnalysysData(Math.abs(userSensor[0]),Math.abs(userSensor[1]),Math.abs(userSensor[2]),Math.abs(userSensor[3]),Math.abs(userSensor[4]),Math.abs(userSensor[5]));
        //增加卡路里燃燒參數值
        addCaloriesByGensor(Math.abs(userSensor[0]),Math.abs(userSensor[1]),Math.abs(userSensor[2]));

        // Adds one base calorie step plus the caloriesLevel set just above.
        calCalories(1f);

        if(MyVariable.deBugMode)
            Log.d(TAG,"timeData.length="+timeData.length);
        //開始判斷時間
        for (int i = this.timeReadCounter[0]; i < timeData.length; i++) {  //檢查拳打資料是否與時間點相符(條件：在可記分誤差範圍內判斷玩家輸入的資料)
            if(MyVariable.deBugMode)
                Log.d(TAG,"測試：timeData[i]="+timeData[i]+"，timeoffset="+timeoffset+"time="+time+",i="+i);

            if (timeData[i] > (time+timeoffset)) {
                if(MyVariable.deBugMode)
                   Log.d(TAG,"測試：時間不在範圍內，timeData[i]="+timeData[i]+"，(timeoffset + time)"+(time+timeoffset)+",i="+i);
                this.timeReadCounter[0]=i;
                setHitLevel(0);
                return true;
            } else if (timeData[i] < (time - timeoffset)) {
                if(MyVariable.deBugMode)
                    Log.d("TEST_gsensor","20240818 時間不在範圍內 contiune i="+i);
                this.timeReadCounter[0]=i;
            } else {
                /*判斷是否動作是否與紀錄相同*/
                if(MyVariable.deBugMode)
                    Log.d("TEST_gsensor","20240818 測試：在範圍內，進行判斷");
                double gensordata_x;
                double gensordata_y;
                double gensordata_z;
                double gyrodata_x;
                double gensordata_user;
                // Always 1000, because getSensorOffset ignores its argument.
                double sensorOffset =Double.valueOf(getSensorOffset(0));
                //有三軸加速度距離、三軸角速度距離
                gyrodata_x = Math.sqrt(Math.pow(gyroData[i * 3] - userSensor[3], 2));
                // Runs for every in-window entry that is examined, even one that then fails the
                // gyroscope check.
                calCalories(1f);

                gensordata_x = Math.sqrt(Math.pow(gsensorData[i * 3] - userSensor[0], 2));
                if(MyVariable.deBugMode)
                    Log.d("TEST_gsensor","gsensordata_x:"+gensordata_x+"  gsensorData:"+gsensorData[i * 3]+"  userSensor:"+userSensor[0]);
                gensordata_y = Math.sqrt(Math.pow(gsensorData[i * 3 +1] - userSensor[1], 2));
                if(MyVariable.deBugMode)
                    Log.d("TEST_gsensor","gsensordata_y:"+gensordata_y+"  gsensorData:"+gsensorData[i * 3+1]+"  userSensor:"+userSensor[1]);
                gensordata_z = Math.sqrt(Math.pow(gsensorData[i * 3 +2] - userSensor[2], 2));
                if(MyVariable.deBugMode)
                    Log.d("TEST_gsensor","gsensordata_z:"+gensordata_z+"  gsensorData:"+gsensorData[i * 3+2]+"  userSensor:"+userSensor[2]);
                // Magnitude of the three gyroscope axes. getWeighted uses it to scale the score.
                gensordata_user=Math.sqrt(Math.pow(userSensor[3], 2)+Math.pow(userSensor[4], 2)+Math.pow(userSensor[5], 2));
                if(MyVariable.deBugMode)
                    Log.d("TEST_gsensor","gsensordata_user:"+gensordata_user);

                    if (gyrodata_x > sensorOffset ) {  //判斷陀螺儀角度
                        if(MyVariable.deBugMode) Log.d("TEST_gsensor","20140818 動作不在範圍內");
                        // The cursor is not advanced here, so a later packet can still match this
                        // entry.
                        continue;
                    }else{
                        if(MyVariable.deBugMode)
                            Log.d("action","20240818 動作在範圍內 savedata= "+memberData.getName_Ecode()+" i=" + i+",got score level="+getHitLevel(timeData[i],time,timeoffset));
                        //計算打擊等級
                        if(i+1<timeData.length)
                            this.timeReadCounter[0]=i+1;
                        float getPlayerScoreWeight=getWeighted(gensordata_user);
                        if(MyVariable.deBugMode)
                            Log.d("TEST_gsensor", "加權："+getPlayerScoreWeight);
                        setHitLevel(getHitLevel(timeData[i], time,timeoffset));
                        setPlayerScore(rssi,getPlayerScoreWeight);
                        setCorrectTimes(getCorrectTimes()+1);

                        return true;
                    }
                }
        }
        setHitLevel(0);
        return true;
    }

    /**
     * Finds the first threshold in the chosen startLevel row that is above the magnitude. Values
     * at or above the last threshold fall back to 0.1. With row 2, a magnitude of 1500 is below
     * 2000, so the result is 1.0, and 6000 gives 0.1. Row 0 gives 1.0 below 99999 and 0.1
     * otherwise.
     */
    private float getWeighted(double gensordata_user){
        //分數加權(依總加速度分配)
        int[] startLevelParametera=startLevel[videoSamplingLevel];
        if(gensordata_user<startLevelParametera[0]) {
            return 0.1f;
        }else if (gensordata_user <startLevelParametera[1]) {
            return 0.2f;
        }else if (gensordata_user <startLevelParametera[2]) {
            return 0.4f;
        }else if (gensordata_user <startLevelParametera[3]) {
            return 0.6f;
        }else if (gensordata_user <startLevelParametera[4]) {
            return 1.0f;
        }else if (gensordata_user <startLevelParametera[5]) {
            return 1.2f;
        }else if (gensordata_user <startLevelParametera[6]) {
            return 1.4f;
        }else if (gensordata_user <startLevelParametera[7]) {
            return 1.6f;
        }else{
            return 0.1f;
        }
    }

    /**
     * Each row has eight ascending limits for getWeighted, except row 0, whose only positive limit
     * is 99999.
     */
    private static int[][] startLevel={ //(比例依照原設計)
        {0,0,0,0,99999,0,0,0},
        {500,2000,3000,4000,5000,6000,7000,8500},
        {50,200,500,1000,2000,3000,4000,5000},
        {400,1000,2000,3000,5000,7000,9000,13500},
        {350,1000,2000,3000,4000,6000,8000,11000},
        {400,1000,3000,5000,8000,10000,12000,15000},
        {1000,3000,7000,10000,15000,20000,25000,30000}
    };
    /**
     * Skipped until Global.VideoTime exceeds 1. METS is 2.5, 3.0 or 3.5 for difficulty 0, 1 or 2.
     * A weight of 0 falls back to 60. For example, sensorS 1, weight 60 and METS 2.5 add
     * 1/3600/2*60*2.5 ≈ 0.0208 plus any pending caloriesLevel, which is then cleared.
     */
    public void calCalories(float sensorS){
        if(Global.VideoTime<=1)
            return;
        float METS=(difficulty-1)/0.5f*0.25F+3.0f;//2.5-3-3.5
        int weight=memberData.getWeight();
        if(weight==0){
            weight=60;
        }
        float fixedCalories=sensorS/3600.0f/2.0f*weight*METS;
        setPlayerCalories(getPlayerCalories()+getCaloriesLevel()+fixedCalories);
        setCaloriesLevel(0f);
    }

    /**
     *  計算玩家總分數，加入修正後的加權特徵值
     * @param rssi    參數名稱：掃描RSSI數值
     * @param weighted 參數名稱：欲加入計算的加權值
     */
    public void setPlayerScore(int rssi ,float weighted){
        // The hit-level score from Global, times the acceleration weight, times the RSSI bonus. A
        // zero-weight or level-0 contribution is decided inside those lookups. The total is kept
        // as a double and truncated only by getPlayerScore.
        double point=Global.getDetectScore(getHitLevel())*weighted*getBonusPoints(rssi);
        if(MyVariable.deBugMode) Log.d("TEST_gsensor", "point:"+point);
        this.playerScore+=point;
        if(MyVariable.deBugMode) Log.d("TEST_gsensor", "playerScore:"+this.playerScore);
    }


    /**
     * Cleared by setReset and read by getJsonString.
     */
    private ArrayList<AI_RawData> ai_rawDataList=new ArrayList<>();
    /**
     * Records only while the multiplayer state is Game.
     */
    private void setAI_RawData(Float TIME,Double[] userSensor){
        if(Global.getMultiplayerGameSate()== Global.MultiplayerGameSate.Game){
            AI_RawData ai_rawData=new AI_RawData();
            ai_rawData.setTIME(TIME);
            ai_rawData.setUserSensor(userSensor);
            ai_rawDataList.add(ai_rawData);
        }
    }

    /**
     * 計算感應器資料
     * @param gensordata_x  欲加入計算的X軸加速度向量值
     * @param gensordata_y  欲加入計算的Y軸加速度向量值
     * @param gensordata_z  欲加入計算的Z軸加速度向量值
     * @param gyrodata_x    欲加入計算的X軸角速度向量值
     * @param gyrodata_y    欲加入計算的Y軸角速度向量值
     * @param gyrodata_z    欲加入計算的Z軸角速度向量值
     */
    public void setFixAnalysysData(double gensordata_x,double gensordata_y,double gensordata_z,double gyrodata_x,double gyrodata_y,double gyrodata_z){
        //判斷是否為靜止中(不計分)
        if (checkStatic(gensordata_x,gensordata_y,gensordata_z,gyrodata_x,gyrodata_y,gyrodata_z,200.0)) {
            return;
        }
        calAnalysysData(Math.abs(gensordata_x),Math.abs(gensordata_y),Math.abs(gensordata_z),Math.abs(gyrodata_x),Math.abs(gyrodata_y),Math.abs(gyrodata_z));

    }

    /**
     * One count per BindPlayerData; setReset sets it back to zero.
     */
    private int AnylisysCount=0;
    /**
     * Replaces any pending calorie bonus instead of adding to it. For example, absolute
     * accelerations of 1000, 2000 and 3000 give (1+2+3)*0.01 = 0.06.
     */
    private void addCaloriesByGensor(double _gensorData_x , double _gensorData_y , double _gensorData_z){
        float sum=(float)_gensorData_x/1000.0f+(float)_gensorData_y/1000.0f+(float)_gensorData_z/1000.0f;
        float cf=sum*0.01f;
        setCaloriesLevel(cf);
    }

    private void setAnalysysData(double _gensorData_x , double _gensorData_y , double _gensorData_z ,
                                 double _gyroData_x , double _gyroData_y , double _gyroData_z){
        calAnalysysData(_gensorData_x,_gensorData_y,_gensorData_z,_gyroData_x,_gyroData_y,_gyroData_z);
    }


    /**
     * Callers pass absolute values. Each slot keeps its maximum and an incremental mean. For
     * example, a mean of 10 over 1 reading plus a new value of 20 gives (10*1+20)/2 = 15.
     */
    public void calAnalysysData(double _gensorData_x , double _gensorData_y , double _gensorData_z ,
                                 double _gyroData_x , double _gyroData_y , double _gyroData_z){
        if(_gensorData_x>maxSensorData[0]){
            maxSensorData[0]=_gensorData_x;
        }
        if(_gensorData_y>maxSensorData[1]){
            maxSensorData[1]=_gensorData_y;
        }
        if(_gensorData_z>maxSensorData[2]){
            maxSensorData[2]=_gensorData_z;
        }
        if(_gyroData_x>maxSensorData[3]){
            maxSensorData[3]=_gyroData_x;
        }
        if(_gyroData_y>maxSensorData[4]){
            maxSensorData[4]=_gyroData_y;
        }
        if(_gyroData_z>maxSensorData[5]){
            maxSensorData[5]=_gyroData_z;
        }

        //平均值
        avgSensorData[0]=((avgSensorData[0]*AnylisysCount)+_gensorData_x)/(AnylisysCount+1);
        avgSensorData[1]=((avgSensorData[1]*AnylisysCount)+_gensorData_y)/(AnylisysCount+1);
        avgSensorData[2]=((avgSensorData[2]*AnylisysCount)+_gensorData_z)/(AnylisysCount+1);
        avgSensorData[3]=((avgSensorData[3]*AnylisysCount)+_gyroData_x)/(AnylisysCount+1);
        avgSensorData[4]=((avgSensorData[4]*AnylisysCount)+_gyroData_y)/(AnylisysCount+1);
        avgSensorData[5]=((avgSensorData[5]*AnylisysCount)+_gyroData_z)/(AnylisysCount+1);
        AnylisysCount++;
    }

    /**
     * The passed arrays are stored by reference, so changing them later changes scoring.
     */
    public void setCharacteristic(float[] timeData,double[] gyroData,double[] gsensorData){
        this.timeData=new float[timeData.length];
        this.gyroData=new double[timeData.length*3];
        double[] buffergyroData=new double[timeData.length*3];
        this.timeData=timeData;
        this.gyroData=gyroData;
        this.gsensorData=gsensorData;
    }

    public ArrayList<XyzData> getMaxGsensor(){
        maxGsensor.get(0).setX(Double.toString(maxSensorData[0]));
        maxGsensor.get(0).setY(Double.toString(maxSensorData[1]));
        maxGsensor.get(0).setZ(Double.toString(maxSensorData[2]));
        return maxGsensor;
    }
    public ArrayList<XyzData> getMaxGyroscope(){
        maxGyroscope.get(0).setX(Double.toString(maxSensorData[3]));
        maxGyroscope.get(0).setY(Double.toString(maxSensorData[4]));
        maxGyroscope.get(0).setZ(Double.toString(maxSensorData[5]));
        return maxGyroscope;
    }
    public ArrayList<XyzData> getAvgGsensor(){
        // Uses US symbols so the decimal point is always '.'. "#.0" gives one decimal and no
        // leading zero, so 12.34 becomes "12.3" and 0.5 becomes ".5".
        DecimalFormat df = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));
        AvgGsensor.get(0).setX(df.format(avgSensorData[0]));
        AvgGsensor.get(0).setY(df.format(avgSensorData[1]));
        AvgGsensor.get(0).setZ(df.format(avgSensorData[2]));
        return AvgGsensor;
    }
    public  ArrayList<XyzData> getAvgGyroscope(){
        DecimalFormat df = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));
        AvgGyroscope.get(0).setX(df.format(avgSensorData[3]));
        AvgGyroscope.get(0).setY(df.format(avgSensorData[4]));
        AvgGyroscope.get(0).setZ(df.format(avgSensorData[5]));
        return AvgGyroscope;
    }

    /**
     * Builds newline-separated lines of the form "time,GYRO,ACC", one per recorded reading, in the
     * order they were recorded. It returns an empty string when nothing was recorded.
     */
    public String getJsonString(){
        String result="";
        String ACC="";
        String GYRO="";
        float TIME;
        StringBuilder sb = new StringBuilder();
        for(AI_RawData ai_rawData:ai_rawDataList){
            TIME=ai_rawData.getTIME();
            GYRO=ai_rawData.getGYRO();
            ACC=ai_rawData.getACC();
            sb.append(get2DecimalPlaces(TIME)+","+GYRO+","+ACC);
            sb.append("\n");
        }
        result=sb.toString();
        return result;
    }
    
    /**
     * Two decimals with no leading zero. For example, 3.5 becomes "3.50" and 0.25 becomes ".25".
     */
    private String get2DecimalPlaces(float time){
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        String str=df.format(time);
        return str;
    }

    private int RSSI_=0;
    private int scanCount=0;
    private long lastUpdateSec=0;
    /**
     * Previous six-axis reading for checkStatic. All zeros means there is no baseline yet.
     */
    private double[] lastSensor={0,0,0,0,0,0};
    private boolean checkStatic(double gensorData_x , double gensorData_y , double gensorData_z ,
                                double gyrodata_x    , double gyrodata_y , double gyrodata_z,Double val){
        /*
        判斷是否靜止
        測試依據：在無動作時，判斷玩家陀螺儀值的數據
        開發依據：開始判斷玩家距離是否在可記分值內，避免非動作下也在計算誤差
        */
        boolean isstop=false;
        // Every call replaces the baseline with this reading, whether or not it is judged still.
        double[] laseReadCounter={gensorData_x,gensorData_y,gensorData_z,gyrodata_x,gyrodata_y,gyrodata_z};
        if (lastSensor[0] ==0 && lastSensor[1] ==0 && lastSensor[2] ==0
            &&lastSensor[3] ==0 &&lastSensor[4] ==0 && lastSensor[5] ==0) {
            this.lastSensor =laseReadCounter;
            return true;
        }
        if(MyVariable.deBugMode) Log.d(TAG,"laseReadCounter:"+ gensorData_x+", "+ gensorData_y+", "+ gensorData_z+", "+ gyrodata_x+", "+ gyrodata_y+", "+ gyrodata_z);
        // Euclidean distance over all six axes between this reading and the previous one. Going
        // from (100,0,0,0,0,0) to (250,0,0,0,0,0) gives 150, which is below 200 and so counts as
        // still.
        double spozgyrodata = Math.sqrt(Math.pow(this .lastSensor[0]-gensorData_x, 2)+Math.pow(this.lastSensor[1]-gensorData_y, 2)+Math.pow(this.lastSensor[2]-gensorData_z, 2)
                                       +Math.pow(this .lastSensor[3]-gyrodata_x, 2)+Math.pow(this.lastSensor[4]-gyrodata_y, 2)+Math.pow(this.lastSensor[5]-gyrodata_z, 2));

        this.lastSensor =laseReadCounter;
        if(MyVariable.deBugMode)
            Log.d(TAG,"spozgyrodata:"+ spozgyrodata+"    val:0");
        if(spozgyrodata<val){
            isstop=true;
        }
        return isstop;
    }

    public Double[] getUserSensorData(String message) {
        Double[] userSensor = getUserSensor(message);
        return userSensor;
    }

    /**
     * Reads 12 hex byte pairs from the first 24 characters. Bytes 0 to 5 form acceleration x, y, z
     * and bytes 6 to 11 form gyroscope x, y, z, each pair stored low byte first. A non-hex
     * character throws NumberFormatException, and fewer than 24 characters throws
     * StringIndexOutOfBoundsException.
     */
    private Double[] getUserSensor(String message) {
        int userGsensor0=Integer.parseInt(message.substring(0, 2), 16);
        int userGsensor1=Integer.parseInt(message.substring(2, 4), 16);
        int userGsensor2=Integer.parseInt(message.substring(4, 6), 16);
        int userGsensor3=Integer.parseInt(message.substring(6, 8), 16);
        int userGsensor4=Integer.parseInt(message.substring(8, 10), 16);
        int userGsensor5=Integer.parseInt(message.substring(10, 12), 16);

        int userGyro0=Integer.parseInt(message.substring(12, 14), 16);
        int userGyro1=Integer.parseInt(message.substring(14, 16), 16);
        int userGyro2=Integer.parseInt(message.substring(16, 18), 16);
        int userGyro3=Integer.parseInt(message.substring(18, 20), 16);
        int userGyro4=Integer.parseInt(message.substring(20, 22), 16);
        int userGyro5=Integer.parseInt(message.substring(22, 24), 16);

        return new Double[]{
                getSwapData(userGsensor0, userGsensor1),
                getSwapData(userGsensor2, userGsensor3),
                getSwapData(userGsensor4, userGsensor5),
                getSwapData(userGyro0, userGyro1),
                getSwapData(userGyro2, userGyro3),
                getSwapData(userGyro4, userGyro5)
        };
    }

    /**
     * 特徵數據轉換
     * @param L_data    參數名稱：數據的低8bit
     * @param H_data    參數名稱：數據的高8bit
     * @return  回傳數字
     */
    private double getSwapData(int L_data , int H_data){
        // Joins two bytes, low first, into a 16-bit value and reads values of 32768 and above as negative
        // two's complement. Example: L=0x34, H=0x12 gives 0x1234 = 4660; L=0xFF, H=0xFF gives
        // 65535, returned as 65535-65536 = -1.
        int add = L_data | (H_data << 8);
        if (add >= 32768){
            return Double.valueOf(0- (65536 - add));
        }else{
            return Double.valueOf(add);
        }
    }

    /**
     * Higher absolute RSSI gives a larger multiplier, from 1.0 at 50 or below up to 2.0 above 95.
     * For example, 68 falls in 66 to 70 and gives 1.3. Negative values get 1.0.
     */
    private float getBonusPoints(int rssi){
        if(rssi<=50){
            return 1.0f;
        }else  if(rssi>50&&rssi<=60){
            return 1.1f;
        } else  if(rssi>60&&rssi<=65){
            return 1.2f;
        }else  if(rssi>=66&&rssi<=70){
            return 1.3f;
        } else  if(rssi>=71&&rssi<=75){
            return 1.4f;
        }else  if(rssi>=76&&rssi<=79){
            return 1.5f;
        } else  if(rssi>=80&&rssi<=85){
            return 1.6f;
        }else  if(rssi>=86&&rssi<=89){
            return 1.7f;
        } else  if(rssi>=90&&rssi<=95){
            return 1.8f;
        }
        return 2.0f;
    }




    /**
     * Splits the offset into five bands. The level is the time difference divided by offset/5,
     * plus 1, truncated. With offset 2.25 the band is 0.45, so a difference of 0.5 gives level 2,
     * an exact match gives 1, and a difference above the offset gives 0.
     */
    private int getHitLevel(double playTime,double videoTime,double timeoffset){
        double module=timeoffset/5;
        double playHitTime;
        if(playTime>videoTime) {
            playHitTime=playTime-videoTime;
        } else {
            playHitTime=videoTime-playTime;
        }
        if(playHitTime>timeoffset) return 0;
        return (int)(playHitTime/module+1);
    }

    private int getSensorOffset(int dif){
        return SENSOROFFSET_EASY;
    }

    /**
     * Unknown values, including 0, fall back to the easy offset.
     */
    private float getTimeOffset(int dif){
        float rev=0;
        switch(dif){
            case DIFFICULT_NORMAL:
                rev=TIMEOFFSET_NORMAL;
                break;
            case DIFFICULT_HARD:
                rev=TIMEOFFSET_HARD;
                break;
            default:
                rev=TIMEOFFSET_EASY;
        }
        return rev;
    }

    private void setHitLevel(int value){
        HitLevel=value;
    }
    public float getCaloriesLevel() {
        return caloriesLevel;
    }
    public int getCorrectTimes() {
        return CorrectTimes;
    }
    public int getHitLevel() {
        return HitLevel;
    }
    public MemberData getMemberData() {
        return memberData;
    }
    public float getPlayerCalories() {
        return playerCalories;
    }
    /**
     * Truncates the accumulated double toward zero.
     */
    public int getPlayerScore() {
        return (int)playerScore;
    }
    public int getScanCount(){
       return scanCount;
    }

    public void setCaloriesLevel(float caloriesLevel) {
        this.caloriesLevel = caloriesLevel;
    }
    public void setCorrectTimes(int correctTimes) {
        CorrectTimes = correctTimes;
    }
    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }


    /**
     * Unlike setUpdateRanking, this leaves nowRankingState unchanged.
     */
    public void setNowRanking(int ranking) {
        this.ranking = ranking;
    }

    public void setPlayerCalories(float playerCalories) {
        this.playerCalories = playerCalories;
    }

    /**
     * Clears only the RSSI average inputs. Queued packets and their processing position are left
     * as they are.
     */
    public void setResetScanCount() {
        this.RSSI_=0;
        this.scanCount=0;
    }
}
