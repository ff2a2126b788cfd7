/*
 * Drives the Bluetooth LE side of a group game from a single set of static fields. A setter picks
 * the phase (first pairing, unpairing, finding players, game, end) and its scan length, then
 * initBLE checks BLE support, starts a scan through a shared BaseProtocol and starts a countdown
 * thread that reports when nothing is found. Scan results enter through UpdateScanResult: outside
 * the game phase each new MAC is recorded once and reported to the current activity, while in the
 * game phase readings go to the matching bound player. Pairing goes setLinkMac,
 * UpdateConnectDetect, then UpdateSuccessChangeName, which stores the pair in the databases.
 * setActivity must be called first, because every callback and database object uses NowActivity.
 */
package com.belnezo.spoz.protocol;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.belnezo.spoz.R;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.blelibrary.BluetoothLEClass;
import com.belnezo.spoz.blelibrary.BluetoothLEUtils;
import com.belnezo.spoz.data.BindPlayerData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.ScanBindBleData;
import com.belnezo.spoz.db.BLEGroupItemDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.ThirtyCommunityDB;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

public class GlobalCommunity {
    private static String TAG = "GlobalCommunity";
    public enum StateBle {
        PAIR_FIRST,     //第一次配對
        PAIR_UNBIND,    //取消配對
        FIND_PLAYER,    //尋找設備
        START_GAME,     //開始遊戲
        END_GAME,       //結束遊戲
        INIT,           //初始化
    }

    /**
     * Pairing progress: setLinkMac sets TRY_CONNECT, UpdateConnectDetect sets CONNECT and then
     * CHANGE_NAME once the rename command is sent, and a successful database update returns it to
     * INIT.
     */
    public enum BlePairState {
        TRY_CONNECT,
        CONNECT,
        CHANGE_NAME,
        INIT,
    }

    /**
     * Callback target and database context for every static method; it stays null until
     * setActivity runs.
     */
    private static BaseActivity NowActivity;
    /**
     * The one BaseProtocol in use, created by buildServiceBLE or replaced by setLinkMac; stopScan
     * and setDisconnected set it to null so that the next scan builds a new one.
     */
    private static BaseProtocol ScanBle;
    /**
     * Each MAC seen in the current scan, stored once with its show flag; checkSameMac tests this
     * list to tell a first sighting from a repeat, and the countdown stops as soon as it is not
     * empty.
     */
    private static ArrayList<ScanBindBleData> scanBleData = new ArrayList<>();
    private static ArrayList<BindPlayerData> bindPlayerData = new ArrayList<>();
    /**
     * Scan length passed to BaseProtocol.startScan; each phase setter sets it before startScan
     * runs.
     */
    private static int scanSec = 10;

    private static StateBle nowStateBle = StateBle.INIT;
    private static BlePairState nowBlePairState = BlePairState.INIT;

    private static String unbindMac = "";
    private static String linkMac = "";
    private static int Id = 0;

    private static boolean stopCountdown = false;
    private static Thread scanCountdown = null;

    private static String acc_ = "";
    /**
     * Group key used by BLEGroupItemDB to decide whether a scanned MAC belongs to a player of the
     * current group.
     */
    private static long nowGroupTime = 0;
    private static int testScanNumber = 0;

    public static boolean videoIsEnd = false;
    /**
     * Instance state, unlike most fields here: startScan clears it, stopScan sets it, and
     * CalUpdate adds calories only while it is false and Global.VideoTime is not zero.
     */
    private boolean closeCalUpdate = false;
    private Handler delayCalUpdate = new Handler();
    private Runnable CalUpdate = new Runnable() {
        @Override
        public void run() {
            if (Global.VideoTime != 0 && !closeCalUpdate) {
                for (BindPlayerData p : bindPlayerData) {
                    p.calCalories(1.f);
                }
            }
        }
    };

    private boolean IsLock = false;

    /**
     * Pads the id to two digits, e.g. 5 gives "05" and 12 stays "12".
     */
    public static String getId_String() {
        if (Id<10)
            return "0" + Id;
        return String.valueOf(Id);
    }

    /**
     * Disconnects, then toggles the scan list: a non-null list is cleared and set to null, so
     * processAddBle drops results until initBLE makes a new list; a null list is replaced by an
     * empty one.
     */
    public static void setInit(){
        setDisconnected();
        if (scanBleData != null) {
            scanBleData.clear();
            scanBleData = null;
        } else {
            scanBleData = new ArrayList<>();
        }
        nowStateBle = StateBle.INIT;
        nowBlePairState = BlePairState.INIT;
        unbindMac = "";
        linkMac = "";
        Id = 0;
        scanSec = 10;
        System.gc();
    }

    public void setFirstPairBle(int id) {//先設定藍芽然後才去掃描 掃描到連結 如果未曾配對過就進行更名 如果配對過就直接進入遊戲
        nowStateBle = StateBle.PAIR_FIRST;
        BluetoothLEClass.IsCommunityThirtyPlay = false;
        Id = id;
        scanSec = 10;
    }

    /**
     * The unbind phase accepts only unbindMac in processAddBle and later renames that device to
     * "00".
     */
    public void setUnbindBle(String unbindMac, int id) {
        nowStateBle = StateBle.PAIR_UNBIND;
        BluetoothLEClass.IsCommunityThirtyPlay = false;
        GlobalCommunity.unbindMac = unbindMac;
        Id = id;
        scanSec = 10;
    }

    /**
     * Finding players uses 5 s scans, or 10 s in exhibition mode; IsCheck is set true here and
     * false only by setStartGame.
     */
    public void setFindDevice(){
        BluetoothLEUtils.IsCheck = true;
        nowStateBle = StateBle.FIND_PLAYER;
        BluetoothLEClass.IsCommunityThirtyPlay = false;
        if (Global.ExhibitionMode)
            scanSec = 10;
        else
            scanSec = 5;
    }

    /**
     * Switches UpdateScanResult to processCompareBle, so scan packets feed bound players instead
     * of building the device list.
     */
    public void setStartGame() {
        BluetoothLEUtils.IsCheck = false;
        nowStateBle = StateBle.START_GAME;
        BluetoothLEClass.IsCommunityThirtyPlay = true;
        if (Global.ExhibitionMode)
            scanSec = 15;
        else
            scanSec = 10;
    }

    public void setStartCal() {
    }
    
    public void setEndGame() {
        BluetoothLEUtils.IsCheck = true;
        nowStateBle = StateBle.END_GAME;
        BluetoothLEClass.IsCommunityThirtyPlay = false;
        if (Global.ExhibitionMode)
            scanSec = 15;
        else
            scanSec = 10;
    }

    /**
     * buildServiceBLE reuses an existing ScanBle, such as one left by setLinkMac, so the listeners
     * are set again here to point at the current activity.
     */
    public void startScan(){
        closeCalUpdate = false;
        if (buildServiceBLE()) {
            ScanBle.setOnConnectStateListener(NowActivity);
            ScanBle.setSPOZOnDataResponseListener(NowActivity);
            ScanBle.startScan(scanSec);
        }
    }

    /**
     * Order matters: the list is recreated before scanning so old sightings do not count, and the
     * countdown starts only after the scan has begun; if BLE is unsupported neither starts.
     */
    public void initBLE(){
        testScanNumber = 0;
        scanBleData = new ArrayList<>();
        boolean isOpen = checkStatusBLE();
        if (!isOpen)
            return;
        startScan();
        setStartTimer();
    }

    public void stopScan(){
        closeCalUpdate = true;
        if (ScanBle != null) {
            ScanBle.disconnect();
            ScanBle = null;
        }
        if (scanCountdown != null) {
            // This signals the countdown thread to stop and interrupts it. The thread is not
            // joined.
            stopCountdown = true;
            scanCountdown.interrupt();
            scanCountdown = null;
        }
    }

    /**
     * Replaces the shared ScanBle with the instance Global keeps for this MAC and connects only if
     * it is not already connected; linkMac is later written to the member record when pairing
     * succeeds.
     */
    public void setLinkMac(String unlinkMac){
        nowBlePairState = BlePairState.TRY_CONNECT;
        linkMac = unlinkMac;
        ScanBle = Global.addBaseList(NowActivity,unlinkMac);
        if (!ScanBle.isConnected()) {
            ScanBle.connect(unlinkMac, (byte) 1);//只使用一次的連線
        }
    }

    public static void setDisconnected(){
        if (ScanBle != null){
            ScanBle.stopScan();
            ScanBle.disconnect();
            ScanBle = null;
        }
    }

    /**
     * Routes each scan packet by phase: START_GAME goes to processCompareBle and every other phase
     * to processAddBle.
     */
    public static void UpdateScanResult(String unlinkMac, String name, int rssi, String data) {
        if (nowStateBle != StateBle.START_GAME)
            processAddBle(unlinkMac, name, rssi, data);
        else
            processCompareBle(unlinkMac, name, rssi, data);
    }

    /**
     * Sets the sensor light mode first and sends the rename one second later on a Timer thread,
     * which cancels itself so the thread ends after one run. The id is sent as two ASCII codes
     * read back as decimal: Id 7 gives "0","7", then "30","37", then 30 and 37; Id 12 gives 31 and
     * 32; unbinding always sends 30 and 30.
     */
    public static void UpdateConnectDetect(){
        ScanBle.CMD_setSensorLightMode(3);
        nowBlePairState = BlePairState.CONNECT;
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                String Ten = "0";
                String Ones = "0";
                if (nowStateBle != StateBle.PAIR_UNBIND) {
                    if (Id < 10) {
                        Ones = String.valueOf(Id);
                    }
                    else{
                        Ten = String.valueOf(Id / 10);
                        Ones = String.valueOf(Id % 10);
                    }
                }
                int TenInt = Integer.valueOf(convertAsciiStringToHexString(Ten));
                int OnesInt = Integer.valueOf(convertAsciiStringToHexString(Ones));
                ScanBle.CMD_setChangeName(TenInt,OnesInt);
                nowBlePairState = BlePairState.CHANGE_NAME;
            }
        }, 1000);
    }

    /**
     * ans is the device's reply in hex, e.g. "3037" decodes to "07". Unbinding succeeds only on
     * "00" and clears the member's pair; first pairing succeeds when the decoded number equals Id
     * and stores linkMac. val must be all decimal digits for first pairing, or Integer.valueOf
     * throws NumberFormatException. Other phases do nothing.
     */
    public static void UpdateSuccessChangeName(String ans){
        String val = "";
        if (MyVariable.deBugMode)
            Log.d(TAG, "UpdateSuccessChangeName data = " + ans);
        val = convertHexToString(ans);
        if (MyVariable.deBugMode)
            Log.d(TAG, "UpdateSuccessChangeName val = " + val);
        switch (nowStateBle){
            case PAIR_UNBIND:
                if (val.equals("00")) {// id為0
                    MemberDataDB memberDataDB = new MemberDataDB(NowActivity);
                    ThirtyCommunityDB thirtyCommunityDB = new ThirtyCommunityDB(NowActivity);
                    try {
                        MemberData data = memberDataDB.getMember(Id);
                        data.setBlePair("");
                        // The community record is written from the updated member before the
                        // member update itself, so it is written even when updateData then fails.
                        thirtyCommunityDB.insertData(thirtyCommunityDB.getThirtyCommunity(data),true);

                        if (memberDataDB.updateData(data)){
                            nowBlePairState = BlePairState.INIT;
                            NowActivity.UpdateSuccessChangeName(ans);
                        }
                        else
                            NowActivity.UpdateSQLFailure("update sql fail");
                    }finally {
                        // Both databases are closed in finally, so a throw from getMember or
                        // insertData still releases them.
                        memberDataDB.close();
                        thirtyCommunityDB.close();
                    }
                } else {
                    NowActivity.UpdateFailChangeName(ans);
                }
                break;
            case PAIR_FIRST:
                if (Integer.valueOf(val) == Id) {
                    MemberDataDB memberDataDB = new MemberDataDB(NowActivity);
                    ThirtyCommunityDB thirtyCommunityDB = new ThirtyCommunityDB(NowActivity);
                    try {
                        MemberData data = memberDataDB.getMember(Id);
                        data.setBlePair(linkMac);
                        thirtyCommunityDB.insertData(thirtyCommunityDB.getThirtyCommunity(data),true);

                        if (memberDataDB.updateData(data)){
                            nowBlePairState = BlePairState.INIT;
                            NowActivity.UpdateSuccessChangeName(ans);
                        }
                        else
                            NowActivity.UpdateSQLFailure("update sql fail");
                    }finally {
                        memberDataDB.close();
                        thirtyCommunityDB.close();
                    }
                } else {
                    NowActivity.UpdateFailChangeName(ans);
                }
                break;
        }
    }

    /**
     * Reads two hex digits per character; with an odd length the last digit is dropped, e.g. "303"
     * gives "0".
     */
    public static String convertHexToString(String hex){
        StringBuilder sb = new StringBuilder();
        //49204c6f7665204a617661 split into two characters 49, 20, 4c...
        for( int i=0; i<hex.length()-1; i+=2 ){
            //grab the hex in pairs
            String output = hex.substring(i, (i + 2));
            //convert hex to decimal
            int decimal = Integer.parseInt(output, 16);
            //convert the decimal to character
            sb.append((char)decimal);
        }
        return sb.toString();
    }

    // convert ASCII string to hex string
    private static String convertAsciiStringToHexString(String str) {
        StringBuilder sb = new StringBuilder();

        char[] chars = str.toCharArray();
        for (char aChar : chars) {
            sb.append(Integer.toHexString(aChar));
        }

        return sb.toString();
    }

    /**
     * Returns true whenever the device supports BLE, even if the adapter is off; in that case it
     * only shows a toast, and scanning still goes ahead.
     */
    private boolean checkStatusBLE(){
        // 檢查裝置是否支援BLE，未開啟藍芽時提示
        if (NowActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            final BluetoothManager bluetoothManager =
                    (BluetoothManager) NowActivity.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null)
                if (!bluetoothManager.getAdapter().isEnabled()) {
                    Toast.makeText(NowActivity, R.string.autoOpenBle, Toast.LENGTH_SHORT).show();
                }
            return true;
        }
        else {
            Toast.makeText(NowActivity,R.string.notSupportBle, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Only the first sighting of a MAC is recorded and reported to the activity; later sightings
     * are reported again only in FIND_PLAYER, through UpdateScanBLEAgain, so the activity can
     * refresh a player it already shows.
     */
    private static void processAddBle(String macAddress, String name, int rssi, String data) {
        if (MyVariable.deBugMode)
            Log.v("show", "processAddBle");
        ScanBindBleData spozScanData = new ScanBindBleData();
        if (scanBleData == null)
            return;

        if (!checkSameMac(macAddress)) {
            switch (nowStateBle) {
                case PAIR_FIRST:
                    boolean result = false;
                    MemberDataDB memberDataDB = new MemberDataDB(NowActivity);
                    try {
                        // The MAC is recorded even when it is hidden, so a device that is already
                        // paired is checked once and then ignored for the rest of the scan.
                        result = !memberDataDB.getBlePairName(macAddress);//若是沒有就回傳TRUE
                        spozScanData.setMAC(macAddress);
                        spozScanData.setSHOW (result);
                        scanBleData.add(spozScanData);
                    }finally {
                        memberDataDB.close();
                    }
                    if (result)
                        NowActivity.UpdateScanBLEResult(macAddress, name, rssi, data);
                    break;
                case PAIR_UNBIND://只詢問單一配對，所以直接進行名稱更換作業
                    if (macAddress.equals(unbindMac)) {
                        spozScanData.setMAC(macAddress);
                        spozScanData.setSHOW (true);
                        scanBleData.add(spozScanData);
                        NowActivity.UpdateScanBLEResult(macAddress, name, rssi, data);
                    }
                    break;
                case FIND_PLAYER:
                case START_GAME:
                    // A MAC outside the group is still recorded with show false, which also stops
                    // the countdown even though no player appears.
                    BLEGroupItemDB bleGroupItemDB = new BLEGroupItemDB(NowActivity);
                    MemberDataDB memberData = new MemberDataDB(NowActivity);
                    try{
                        boolean res = bleGroupItemDB.getCheckMacIsBind(nowGroupTime,macAddress);
                        spozScanData.setMAC(macAddress);
                        spozScanData.setSHOW(res);
                        scanBleData.add(spozScanData);
                        if (res) {
                            testScanNumber++;
                            if (MyVariable.deBugMode)
                                Log.d("202110", "FIND PLAYER:" + testScanNumber);
                            MemberData member = bleGroupItemDB.getUserMemberData(nowGroupTime, macAddress, memberData);
                            NowActivity.UpdateScanBLEMemberResult(member, macAddress, name, rssi, data);
                        }
                    }finally {
                        memberData.close();
                        bleGroupItemDB.close();
                    }
                    break;
            }
        } else {
            switch (nowStateBle){
                case FIND_PLAYER:
                    BLEGroupItemDB bleGroupItemDB = new BLEGroupItemDB(NowActivity);
                    MemberDataDB memberData = new MemberDataDB(NowActivity);
                    try{
                        MemberData member = bleGroupItemDB.getUserMemberData(nowGroupTime, macAddress, memberData);
                        NowActivity.UpdateScanBLEAgain(member, macAddress, name, rssi, data);
                    }finally {
                        memberData.close();
                        bleGroupItemDB.close();
                    }
                    break;
            }
        }
    }

    /**
     * Linear search on each member's stored pair MAC; the first match gets the packet stamped with
     * the current video time, and a packet from an unbound device is ignored.
     */
    private static void processCompareBle(String unlinkMac, String name, int rssi, String msg) {
        for (int i=0; i<bindPlayerData.size(); i++) {
            BindPlayerData data = bindPlayerData.get(i);
            if (data.getMemberData().getBlePair().equals(unlinkMac)) {
                if (MyVariable.deBugMode)
                    Log.d(TAG, "20240818 測試：藍芽 mac:" + unlinkMac + "  message:" + msg);
                data.putScanMessage(Global.VideoTime, msg, rssi);
                break;
            }
        }
    }

    /**
     * Returns false only when no activity is set; otherwise it keeps an existing ScanBle or builds
     * a scanning BaseProtocol with a "null" MAC placeholder.
     */
    private boolean buildServiceBLE() {
        if (NowActivity == null) {
            Log.d(TAG, "NowActivity is null");
            return false;
        }
        if (ScanBle == null) {
            ScanBle = new BaseProtocol(NowActivity, false, true);
            ScanBle.setMacAddress("null");
            ScanBle.setOnConnectStateListener(NowActivity);
            ScanBle.setSPOZOnDataResponseListener(NowActivity);
        }
        return true;
    }

    /**
     * Linear match on MAC text; it assumes scanBleData is not null, which processAddBle checks
     * before calling it.
     */
    private static boolean checkSameMac(String str){
        for (int idx = 0; idx < scanBleData.size(); idx++){
            if (scanBleData.get(idx).getMAC().equals(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the first entry for the MAC, so its next packet is treated as a first sighting
     * and reported again.
     */
    public static void removeSomeMac(String str){
        for (int idx = 0; idx < scanBleData.size(); idx++){
            if (scanBleData.get(idx).getMAC().equals(str)) {
                scanBleData.remove(idx);
                return;
            }
        }
    }

    /**
     * Polls once per second for up to about 31 seconds and ends early when the list holds a
     * result, when the list is null, or when stopCountdown is set; in that last case nowSec is set
     * to 0 so no report is sent. An interrupt from stopScan ends it at once with no report. noBLE
     * is always 0 here, so arg1 carries 0.
     */
    private class ScanCountdown implements Runnable {
        private int noBLE = 0;
        private int nowSec = 0;
        @Override
        public void run() {
            while (nowSec <= 30) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
                nowSec++;

                if (scanBleData==null || scanBleData.size() > 0) {
                    break;
                }
                else if (stopCountdown) {
                    nowSec = 0;
                    break;
                }
                else
                Log.w(TAG, "nowSec:" + nowSec);
            }
            if (nowSec >= 30) {
                Message msg = new Message();
                msg.arg1 = noBLE;
                notFound.sendMessage(msg);
            }
        }

        /**
         * Created while setStartTimer runs, so it binds to that thread's Looper and
         * UpdateDeviceNotFound runs there, not on the countdown thread.
         */
        private Handler notFound = new Handler(){
            @Override
            public void handleMessage(Message msg){
                stopCountdown = true;
                NowActivity.UpdateDeviceNotFound();
            }
        };
    }

    /**
     * Clears the stop flag before the thread starts; starting a countdown while another runs
     * leaves the first one running, because scanCountdown then refers only to the new thread.
     */
    private void setStartTimer() {
        stopCountdown = false;
        scanCountdown = new Thread(new ScanCountdown());
        scanCountdown.start();
    }

    /**
     * Bubble sort done in place on the shared bindPlayerData list, not a copy: higher score first,
     * and on equal score higher calories first. Scores 5, 9, 9 with calories 0, 10, 20 end as
     * 9/20, 9/10, 5/0 with ranks 1, 2, 3. Equal pairs keep their order and still get distinct
     * ranks. IsLock is true only while this runs.
     */
    public ArrayList<BindPlayerData> getSort()
    {
        ArrayList<BindPlayerData> results = bindPlayerData;
        int Temp;
        IsLock = true;
        for(int i = 0 ; i < results.size() ; i++ ){
            for(int n=0 ; n < results.size()-1  ; n++ ){
                if(results.get(n).getPlayerScore() < results.get(n+1).getPlayerScore()){
                    Collections.swap(results, n , n+1);
                }else if (results.get(n).getPlayerScore() == results.get(n+1).getPlayerScore()){
                    if(results.get(n).getPlayerCalories() < results.get(n+1).getPlayerCalories()){
                        Collections.swap(results, n , n+1);
                    }
                }
            }
        }
        Temp = 1;
        for (BindPlayerData data : results) {
             data.setUpdateRanking(Temp++);
        }
        IsLock = false;
        return results;
    }

    /**
     * Same ordering and ranking as getSort, but without setting IsLock.
     */
    public ArrayList<BindPlayerData> getResultSort()
    {
        ArrayList<BindPlayerData> results = bindPlayerData;
        return getCalculateRanking(results);
    }

    private ArrayList<BindPlayerData> getCalculateRanking(ArrayList<BindPlayerData> results) {
        int Temp;
        for(int i = 0 ; i < results.size() ; i++ ){
            for(int n=0 ; n < results.size()-1  ; n++ ){
                if(results.get(n).getPlayerScore() < results.get(n+1).getPlayerScore()){
                    Collections.swap(results, n , n+1);
                }else if (results.get(n).getPlayerScore() == results.get(n+1).getPlayerScore()){
                    if(results.get(n).getPlayerCalories() < results.get(n+1).getPlayerCalories()){
                        Collections.swap(results, n , n+1);
                    }
                }
            }
        }
        Temp = 1;
        for (BindPlayerData data : results) {
            data.setUpdateRanking(Temp++);
        }
        return results;
    }

    /**
     * Resets the scan counts and data of each player but keeps the players bound, then resets the
     * BLE state through setInit.
     */
    public static void setReset() {
        for (BindPlayerData data : bindPlayerData) {
            data.setResetScanCount();
            data.setReset();
        }
        setInit();
    }

    public static void addBindPlayerData(BindPlayerData data) {
        bindPlayerData.add(data);
    }

    /**
     * Swaps in a new empty list; a list taken earlier from getBindPlayerData stays the old, now
     * empty, list and gets no later additions.
     */
    public static void setReleaseSpace() {
        bindPlayerData.clear();
        bindPlayerData = null;
        System.gc();
        bindPlayerData = new ArrayList<>();
    }

    /**
     * Returns the live list, so getSort and getResultSort reorder what the caller holds.
     */
    public static ArrayList<BindPlayerData> getBindPlayerData() {
        return bindPlayerData;
    }

    public static int getId() {
        return Id;
    }

    public static BaseProtocol getNowBaseProtocol() {
        return ScanBle;
    }

    public static BlePairState getNowBlePairState() {
        return nowBlePairState;
    }

    public static void setActivity(BaseActivity activity){
        NowActivity = activity;
    }

    public boolean getIsLock() {
        return IsLock;
    }

    public void setAccount(String acc) {
        acc_ = acc;
    }

    public void setGroupTime(long l) {
        nowGroupTime = l;
    }
}
