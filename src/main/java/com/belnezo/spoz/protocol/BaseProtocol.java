/*
 * Wraps one Bluetooth LE sensor connection, or a fake one in simulation mode, behind a single
 * object that screens share. Scan, connect and command calls go to MyBluetoothLE and SPOZProtocol,
 * and the Bluetooth callbacks this class implements flow back out through a Handler to the
 * listeners registered here. Player and score fields are plain per-device state. calAnalysysData
 * fills the sensor max and average arrays, and the getters copy them into static XyzData lists. In
 * simulation mode the constructor creates no Bluetooth objects, and timers post fake scan and
 * connect events instead.
 */
package com.belnezo.spoz.protocol;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.ideabus.videodemo.utils.ContextUtils;
import com.belnezo.spoz.blelibrary.BluetoothLEClass;
import com.belnezo.spoz.blelibrary.BluetoothLEUtils;
import com.belnezo.spoz.bluetooth.MyBluetoothLE;
import com.belnezo.spoz.data.XyzData;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import util.BaseUtils;

/**
 * Listens to the Bluetooth layer for scan, connection, data and write events and relays them to
 * the listeners registered on this object.
 */
public class BaseProtocol implements BluetoothLEClass.OnIMBluetoothLEListener, MyBluetoothLE.OnWriteStateListener {    //接各藍芽連線
    private static final String TAG = BaseProtocol.class.getSimpleName();
    public static final int DEVICE_TYPE_SPOZ = 1;
    private String sdkVersion = "V1.0";

    /**
     * Set by connectionStatus and reported to onConnectStateListener each time a status arrives.
     */
    public ConnectState mConnectState;  //藍芽目前狀態
    public enum ConnectState {
        ScanFinish, Connected, Disconnect, ConnectTimeout
    }

    private List<String> BLEaddress = new ArrayList<String>();
    private String macAddress = "null";    //藍芽Mac位址
    private MyBluetoothLE myBluetooth;              //藍芽控制類別
    private SPOZProtocol spozProtocol;     //SPOZ藍芽控制類別

    private int playerOrder = 0;
    private int playerScore = 0;
    private String playerBody = "Hand";
    private ActionDetection.BodyPartType bodyPartType = ActionDetection.BodyPartType.Hand;
    private float playerCalories = 0;
    private float caloriesLevel = 0;
    private int playerStatus = 0;
    private float CorrectRate = 0;
    private int CorrectTimes = 0;
    /**
     * Holds one of the BLE_* values. connect sets BLE_TRY_CONNECT, connectionStatus moves it on,
     * and setLightByOrder only starts while it is BLE_CONNECT.
     */
    private int BleStatus = 0;

    public final static int BLE_EMPTY = 0;
    public final static int BLE_CONNECT = 1;
    public final static int BLE_DISCONNECT = 2;
    public final static int BLE_TRY_CONNECT = 3;

    private int deviceType;
    public static final int DEVICE_LIGHT_OFF = 0;
    public static final int DEVICE_RED_ON = 1;
    public static final int DEVICE_RED_FLASH = 2;
    public static final int DEVICE_GREEN_ON = 3;
    public static final int DEVICE_GREEN_FLASH = 4;

    /**
     * lightCounter indexes the current column of the light pattern, and lightTimer is non-null
     * while a pattern is scheduled. delayTimer holds both the first delay and the repeat period in
     * milliseconds.
     */
    private int lightCounter = 0;
    private Timer lightTimer = null;
    private int delayTimer = 0;

    /**
     * Static, so every instance shares these lists; after resetAnalysisData each holds one XyzData
     * at index 0.
     */
    private static int AnylisysCount = 0;
    private static ArrayList<XyzData> maxGsensor = new ArrayList<>();
    private static ArrayList<XyzData> maxGyroscope = new ArrayList<>();
    private static ArrayList<XyzData> AvgGsensor = new ArrayList<>();
    private static ArrayList<XyzData> AvgGyroscope = new ArrayList<>();

    public final static int DEVICE_TIME_100MS = 0;
    public final static int DEVICE_TIME_300MS = 1;
    public final static int DEVICE_TIME_500MS = 2;
    public final static int DEVICE_TIME_1SEC = 3;
    public final static int DEVICE_TIME_2SEC = 4;

    /**
     * Static as well, so setListOrder on any instance changes the value all instances return.
     */
    private static int listOrder = 0;
    private boolean isSimulationMode = false;
    private Timer simulationTimer;
    /**
     * Static: the listener set last, from any instance, receives connection and scan events for
     * every instance.
     */
    public static OnConnectStateListener onConnectStateListener;
    public OnNotifyStateListener mOnNotifyStateListener;
    public MyBluetoothLE.OnWriteStateListener mOnWriteStateListener;
    public int position = 0;

    /**
     * Codes for mHandler: MessageRssi and MessageDelay come from simulation timers, while
     * MessageWrite and MessageNotify carry Bluetooth callbacks.
     */
    private static final int MessageRssi = 100, MessageDelay = 101, MessageWrite = 1000, MessageNotify = 1001;
    /**
     * Per-instance maximum and running average, ordered ax, ay, az, gx, gy, gz; sampleCount is how
     * many samples the average covers.
     */
    private double[] maxSensorData = {0., 0., 0., 0., 0., 0.};
    private double[] avgSensorData = {0., 0., 0., 0., 0., 0.};
    private int sampleCount = 0;
    /**
     * onlyNewMode turns on simulation mode; isLogFileEnable is passed to both MyBluetoothLE and
     * SPOZProtocol.
     */
    public BaseProtocol(Context context, boolean onlyNewMode, boolean isLogFileEnable) {

        isSimulationMode = onlyNewMode;
        // Returning here leaves myBluetooth and spozProtocol null, so every method that reaches
        // them must first check isSimulationMode.
        if (isSimulationMode) {
            return;
        }
        if (MyVariable.deBugMode) {
            Log.d(TAG, "new BaseProtocol");
        }
        // The Bluetooth object gets the current macAddress string at creation; connect and
        // setMacAddress later pass the device address to it.
        macAddress = "null";
        myBluetooth = new MyBluetoothLE(context, isLogFileEnable, macAddress);
        // Registering this object as both listeners routes scan, connection, data and write
        // callbacks into the methods below.
        myBluetooth.setOnIMBluetoothLEListener(this);
        myBluetooth.setOnWriteStateListener(this);
        spozProtocol = new SPOZProtocol(myBluetooth, isSimulationMode, isLogFileEnable);
    }

    /**
     * Keeps the local copy and the Bluetooth object's address in step. It calls myBluetooth, so it
     * needs non-simulation mode.
     */
    public void setMacAddress(String mac) {
        macAddress = mac;
        myBluetooth.setUtilMacAddress(mac);
    }

    /**
     * Matching is exact and case-sensitive: "Foot" and "Waist" map to their types, and any other
     * string, including "foot", gives Hand, while playerBody still stores the string as given.
     */
    public void setPlayerBody(String body) {
        playerBody = body;
        if (body.contentEquals("Foot")) {
            bodyPartType = ActionDetection.BodyPartType.Foot;
        } else if (body.contentEquals("Waist")) {
            bodyPartType = ActionDetection.BodyPartType.Waist;
        } else {    //Hand
            bodyPartType = ActionDetection.BodyPartType.Hand;
        }
    }

    /**
     * Starts a new sampling window for this instance: maxima go back to 0 and the average restarts
     * at the next sample.
     */
    public void setClearSensorData() {
        for (int i=0; i<maxSensorData.length; i++) {
            maxSensorData[i] = 0.;
            avgSensorData[i] = 0.;
        }
        sampleCount = 0;
    }

    /**
     * Clears the shared lists and puts one zeroed XyzData in each; the four getters need this
     * because they write into index 0 and would fail on an empty list.
     */
    public static void resetAnalysisData() {
        AnylisysCount = 0;
        maxGsensor.clear();
        XyzData gTemp = new XyzData("0.0","0.0","0.0");
        maxGsensor.add(gTemp);

        maxGyroscope.clear();
        gTemp = new XyzData("0.0","0.0","0.0");
        maxGyroscope.add(gTemp);

        AvgGsensor.clear();
        gTemp = new XyzData("0.0","0.0","0.0");
        AvgGsensor.add(gTemp);

        AvgGyroscope.clear();
        gTemp = new XyzData("0.0","0.0","0.0");
        AvgGyroscope.add(gTemp);
    }

    /**
     * Updates the per-axis maxima and the running average with one sample. Maxima start at 0, so
     * an axis that only reads negative values keeps a maximum of 0.
     */
    public void calAnalysysData(double ax, double ay, double az, double gx, double gy, double gz) {
        if (ax > maxSensorData[0]) {
            maxSensorData[0] = ax;
        }
        if (ay > maxSensorData[1]) {
            maxSensorData[1] = ay;
        }
        if (az > maxSensorData[2]) {
            maxSensorData[2] = az;
        }
        if (gx > maxSensorData[3]) {
            maxSensorData[3] = gx;
        }
        if (gy > maxSensorData[4]) {
            maxSensorData[4] = gy;
        }
        if (gz > maxSensorData[5]) {
            maxSensorData[5] = gz;
        }
        // Running average over all samples so far
        avgSensorData[0] = ((avgSensorData[0] * sampleCount) + ax) / (sampleCount + 1);
        avgSensorData[1] = ((avgSensorData[1] * sampleCount) + ay) / (sampleCount + 1);
        avgSensorData[2] = ((avgSensorData[2] * sampleCount) + az) / (sampleCount + 1);
        avgSensorData[3] = ((avgSensorData[3] * sampleCount) + gx) / (sampleCount + 1);
        avgSensorData[4] = ((avgSensorData[4] * sampleCount) + gy) / (sampleCount + 1);
        avgSensorData[5] = ((avgSensorData[5] * sampleCount) + gz) / (sampleCount + 1);

        // sampleCount must rise only after the averages are computed. Example: an average of 2.0
        // over 3 samples plus a new 6.0 gives (2.0*3+6.0)/4 = 3.0. AnylisysCount is static and
        // counts samples across all instances.
        sampleCount ++;
        AnylisysCount ++;
    }

    //	Maximum三軸.G-Sensor
    public ArrayList<XyzData> getMaxGsensor() {
        // Writes this instance's maxima into the shared list as strings and returns that same
        // list, so a later call from another instance overwrites what an earlier caller holds.
        maxGsensor.get(0).setX(Double.toString(maxSensorData[0]));
        maxGsensor.get(0).setY(Double.toString(maxSensorData[1]));
        maxGsensor.get(0).setZ(Double.toString(maxSensorData[2]));
        return maxGsensor;
    }
    //	Maximum三軸.陀螺儀
    public ArrayList<XyzData> getMaxGyroscope() {
        // Same as the G-sensor getter, but with the gyroscope maxima at indexes 3 to 5.
        maxGyroscope.get(0).setX(Double.toString(maxSensorData[3]));
        maxGyroscope.get(0).setY(Double.toString(maxSensorData[4]));
        maxGyroscope.get(0).setZ(Double.toString(maxSensorData[5]));
        return maxGyroscope;
    }
    //	動作平均值.G-Sensor
    public ArrayList<XyzData> getAvgGsensor() {
        // Returns the running averages at indexes 0 to 2 through the shared list; they read 0.0
        // until calAnalysysData runs after setClearSensorData.
        AvgGsensor.get(0).setX(Double.toString(avgSensorData[0]));
        AvgGsensor.get(0).setY(Double.toString(avgSensorData[1]));
        AvgGsensor.get(0).setZ(Double.toString(avgSensorData[2]));
        return AvgGsensor;
    }
    //	動作平均值.陀螺儀
    public ArrayList<XyzData> getAvgGyroscope() {
        // Gyroscope averages from indexes 3 to 5, written into the shared list.
        AvgGyroscope.get(0).setX(Double.toString(avgSensorData[3]));
        AvgGyroscope.get(0).setY(Double.toString(avgSensorData[4]));
        AvgGyroscope.get(0).setZ(Double.toString(avgSensorData[5]));
        return AvgGyroscope;
    }

    /**
     * Starts a repeating light pattern chosen by playerOrder, which indexes both the delay array
     * and the light-mode rows. Order 1 waits 1000 ms and then alternates green flash and off every
     * 1000 ms; orders 2 to 4 use 2500, 3500 and 4500 ms.
     */
    public void setLightByOrder() {
        final int[] DEVICE_DELAY_TIME = {
                1000, 1000, 2500, 3500, 4500
        };
        final int[][] DEVICE_LIGHT_MODE = {
                {DEVICE_RED_ON, DEVICE_RED_ON, DEVICE_RED_ON, DEVICE_RED_ON},
                {DEVICE_GREEN_FLASH, DEVICE_LIGHT_OFF},
                {DEVICE_GREEN_FLASH, DEVICE_LIGHT_OFF},
                {DEVICE_GREEN_FLASH, DEVICE_LIGHT_OFF},
                {DEVICE_GREEN_FLASH, DEVICE_LIGHT_OFF},
        };
        if (MyVariable.deBugMode) Log.d(TAG, "0407 setLightByOrder playerOrder="+playerOrder);
        // Order 0 has no pattern, a disconnected device can't take writes, and an existing timer
        // means a pattern is already scheduled, so each case returns without starting another.
        if (playerOrder == 0) {
            return;
        }
        if (BleStatus != BLE_CONNECT) {
            return;
        }
        if (lightTimer != null) {
            return;
        }
        // Timer.schedule uses delayTimer as both the first delay and the period.
        delayTimer = DEVICE_DELAY_TIME[playerOrder];
        lightCounter = 0;
        lightTimer = new Timer();
        lightTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (MyVariable.deBugMode) Log.d(TAG, "0227 run playerOrder="+playerOrder);
                if (MyVariable.deBugMode) Log.d(TAG, "0227 run lightCounter="+lightCounter);

                // Runs on the Timer thread. Once the link is no longer BLE_CONNECT the task
                // cancels itself, but lightTimer stays set, so setLightByOrder won't start a
                // pattern again until clearLight runs.
                if ((BleStatus != BLE_CONNECT) || (myBluetooth == null)) {
                    cancel();
                } else {
                    CMD_setSensorLightMode(DEVICE_LIGHT_MODE[playerOrder][lightCounter]);
                    // The counter wraps after two steps, so only columns 0 and 1 of a row are ever
                    // sent.
                    lightCounter ++;
                    if (lightCounter >= 2) {
                        lightCounter = 0;
                    }
                }
            }
        }, delayTimer, delayTimer);
    }

    /**
     * Stops the light pattern and clears lightTimer, which lets setLightByOrder start a new one.
     */
    public void clearLight() {
        if (lightTimer == null) {
            return;
        }
        lightTimer.cancel();
        lightTimer = null;
    }

    /**
     * The listener gets raw notify strings via mHandler. It is also passed to spozProtocol, but
     * only when deviceType is already DEVICE_TYPE_SPOZ, so call this after connect or
     * setDeviceType.
     */
    public void setOnNotifyStateListener(OnNotifyStateListener l) {
        mOnNotifyStateListener = l;
        if (getDeviceType() == DEVICE_TYPE_SPOZ) {
            spozProtocol.setOnNotifyStateListener(l);
        }
    }

    /**
     * In simulation mode this stops the fake scan timer instead.
     */
    public void readRSSI() {
        if (isSimulationMode) {
            cancelSimulationTimer();
            return;
        }
        myBluetooth.readRSSI();
    }

    /**
     * Simulation mode reports support, enabled Bluetooth, scanning and connection as true, since
     * no Bluetooth object exists to ask.
     */
    public boolean isSupportBluetooth(Activity context) {
        return isSimulationMode ? true : myBluetooth.isSupportBluetooth(context);
    }

    public boolean isEnableBt() {
        return isSimulationMode ? true : myBluetooth.isBTEnabled();
    }

    public boolean isScanning() {
        return isSimulationMode ? true : myBluetooth.isScanning();
    }

    public boolean isConnected() {
        return isSimulationMode ? true : myBluetooth.isConnected();
    }

    /**
     * 掃描
     */
    public void startScan(int time) {
        // time is passed to startLEScan; in simulation mode a timer produces ten fake scan results
        // instead.
        if (isSimulationMode) {
            startSimulationTimer();
            return;
        }
        myBluetooth.startLEScan(time, false);
    }

    public void stopScan() {
        if (isSimulationMode) {
            cancelSimulationTimer();
            return;
        }

        // The stop call depends on Global.IsCommunity30 and on whether the current activity is in
        // detect mode. setStopLEScan is used in every case except IsCommunity30 outside detect
        // mode.
        if (Global.IsCommunity30==true) {
            if (MyVariable.NowActivity.IsDetectMode == true) {
                myBluetooth.setStopLEScan();
            }
            else
            {
                myBluetooth.stopLEScan();
            }
        } else {
            myBluetooth.setStopLEScan();
        }
    }

    public void connect(String address, int typeIndex) {
        List<String> address1 = new ArrayList<String>();
        // A second call while an attempt is pending is ignored; connectionStatus moves BleStatus
        // off BLE_TRY_CONNECT when the attempt ends.
        if (getBleStatus()==BLE_TRY_CONNECT) return;

        // Simulation fakes a connection: after 3000 ms the timer posts MessageDelay, and the
        // handler calls connectionStatus(17, ...), which reports Connected. This path doesn't set
        // BLE_TRY_CONNECT.
        if (isSimulationMode) {
            mHandler.removeMessages(MessageDelay);
            cancelSimulationTimer();
            simulationTimer = new Timer();
            simulationTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(MessageDelay);
                }
            }, 3000);
            return;
        }
        // Set before anything else so repeated calls are rejected by the check above.
        setBleStatus(BLE_TRY_CONNECT);
        // deviceType decides whether setOnNotifyStateListener forwards to spozProtocol.
        deviceType = typeIndex;
        myBluetooth.setUtilMacAddress(address);
        macAddress = address;
        address1.add(address);
        // Resets the reconnect count in the Bluetooth object before each new attempt.
        myBluetooth.setReconnectCount(0);
        if (MyVariable.deBugMode) Toast.makeText(ContextUtils.getApplicationContext(), "connect() address="+address1, Toast.LENGTH_SHORT).show();
        // myBluetooth.connect takes a list; this path always passes a single address.
        myBluetooth.connect(address1);
    }

    /**
     * In simulation mode the listener is called directly, so onConnectStateListener must be set
     * first.
     */
    public void disconnect() {
        if (isSimulationMode) {
            // No Bluetooth object exists in simulation mode
            onConnectStateListener.onConnectionState(ConnectState.Disconnect, macAddress);
            return;
        }
        // The light timer is stopped first so it no longer sends light commands to a link being
        // closed.
        clearLight();
        myBluetooth.disconnect(18);
    }

    @Override
    public void onWriteMessage(boolean success, String writeMessage) {
            // Write results arrive on the Bluetooth side and are packed into a Message, with arg1
            // 1 for success and 0 for failure, so mOnWriteStateListener runs on mHandler's thread.
            Message msg = new Message();
            msg.what = MessageWrite;
            msg.arg1 = (success) ? 1 : 0;
            msg.obj = writeMessage;
            mHandler.sendMessage(msg);
    }

    /**
     * Passed straight to the static listener on the thread that delivers it, unlike write and
     * notify results, which go through mHandler.
     */
    @Override
    public void onBtStateChanged(boolean enable) {  //是否有藍芽(有開或關
        onConnectStateListener.onBtStateChanged(enable);
    }

    /**
     * Each scanRecord byte is masked to 0-255 and turned into text by MyVariable.getShowHex, and
     * spozProtocol.getScanRecord decodes the joined string; a null record is reported as an empty
     * string.
     */
    @Override
    public void scanResult(String address, String name, int rssi, byte[] scanRecord) {
        String hex = "";
        if (scanRecord != null) {
            for (int i = 0; i < scanRecord.length; i++) {
                hex = hex + MyVariable.getShowHex(scanRecord[i]&0x0FF);
            }
            String recordString = spozProtocol.getScanRecord(hex);
            onConnectStateListener.onScanResult(address, name, rssi, recordString);
        } else {
            onConnectStateListener.onScanResult(address, name, rssi, "");
        }
    }

    /**
     * Maps the Bluetooth layer's status codes to ConnectState and BleStatus. BleStatus is set on
     * the instance Global registers for mac, which may not be this one, while mConnectState is set
     * on this instance.
     */
    @Override
    public void connectionStatus(int connectionStatus, String mac) {
        BaseUtils.printLog("d","test"," Protocol-------connectionStatus   = "+ connectionStatus);
        BaseUtils.printLog("d","test"," Protocol--this   = "+ mac);
        BaseProtocol baseProtocol = Global.getBaseProtocol(mac);
        switch (connectionStatus) {
            // 18 gives Disconnect, 17 Connected, 4 ScanFinish, and 20 ConnectTimeout with
            // BleStatus back to BLE_EMPTY. On 17 the state changes only when Global knows the mac.
            case 18:
                if (baseProtocol!=null) baseProtocol.setBleStatus(BLE_DISCONNECT);
                BaseUtils.printLog("d","baseProtocol", "藍芽斷線");
                mConnectState = ConnectState.Disconnect;
                break;
            case 17:
                BaseUtils.printLog("d","baseProtocol", "接到連結成功的訊息");
                BaseUtils.printLog("d","test", "Protocol-------mac   = "+ mac);
                if (baseProtocol!=null) {
                    baseProtocol.setBleStatus(BLE_CONNECT);
                    mConnectState = ConnectState.Connected;
                }
                break;
            case 4:
                mConnectState = ConnectState.ScanFinish;
                break;
            case 20:
                if (baseProtocol!=null) baseProtocol.setBleStatus(BLE_EMPTY);
                BaseUtils.printLog("d","baseProtocol" , "timeout");
                mConnectState = ConnectState.ConnectTimeout;
                break;
        }
        // Reached for every code, so an unlisted code, or a 17 with an unknown mac, reports the
        // previous mConnectState again.
        onConnectStateListener.onConnectionState(mConnectState, mac);
    }

    //SPOZ 實作的 OnDataResponseListener
    public void setSPOZOnDataResponseListener(SPOZProtocol.OnDataResponseListener onDataResponseListener) {
        // Only valid outside simulation mode, where spozProtocol exists.
        spozProtocol.setOnDataResponseListener(onDataResponseListener);
    }

    /**
     * 送出一輪資料
     */
    public void CMD_readSensorData() {
        // Commands are sent only while the first GATT connection and its device exist; otherwise
        // the call does nothing.
        if (myBluetooth.getBluetoothGatt(0)==null || myBluetooth.getBluetoothGatt(0).getDevice()==null) {
            return;
        }
        // Same call as CMD_stopSensorData, except the first argument is 1 instead of 0.
        spozProtocol.CMD_readSensorData(1, 1);
    }

    /**
     * 停止資料
     */
    public void CMD_stopSensorData() {
        // Unlike some other commands, this one and CMD_setSensorLightMode also check myBluetooth
        // for null, so they return quietly in simulation mode.
        if (myBluetooth==null) {
            return;
        }
        if (myBluetooth.getBluetoothGatt(0)==null) {
            return;
        }
        if (myBluetooth.getBluetoothGatt(0).getDevice()==null) {
            return;
        }
        spozProtocol.CMD_readSensorData(0, 1);
    }

    /**
     * 設置頻率
     */
    public void CMD_setSensorDataFrequency(int tms) {
        // Logs the target device address before the frequency value is passed on unchanged.
        if (myBluetooth.getBluetoothGatt(0)==null || myBluetooth.getBluetoothGatt(0).getDevice()==null) {
            return;
        }
        BaseUtils.printLog("d",TAG , "write address =" + myBluetooth.getBluetoothGatt(0).getDevice().getAddress());
        spozProtocol.CMD_setSensorDataFrequency(tms);
    }

    /**
     * 設置燈號
     */

    public void CMD_setSensorLightMode(int LightMode) {
        // Called from the light timer's thread as well as directly by callers.
        if (myBluetooth==null) {
            return;
        }
        if (myBluetooth.getBluetoothGatt(0)==null) {
            return;
        }
        if (myBluetooth.getBluetoothGatt(0).getDevice()==null) {
            return;
        }
        BaseUtils.printLog("d",TAG , "write address =" + myBluetooth.getBluetoothGatt(0).getDevice().getAddress());
        spozProtocol.CMD_setSensorLightMode(LightMode);
    }

    /**
     * Guarded like the other commands; first and second go to spozProtocol.CMD_changeName
     * unchanged.
     */
    public void CMD_setChangeName(int first, int second) {
        if (myBluetooth.getBluetoothGatt(0)==null || myBluetooth.getBluetoothGatt(0).getDevice()==null) {
            return;
        }
        spozProtocol.CMD_changeName(first, second);
    }


    // Check SoftWare ID
    public void CMD_readSystemInfo() {
        spozProtocol.CMD_readInfo();
    }

    @Override
    public void dataResult(String AllData, BluetoothLEUtils bluetooth) {
        BaseUtils.printLog("d",TAG , "Base Protocol  dataResult  -> " + AllData);
        if (MyVariable.deBugMode) Log.i(TAG,"baseprotocol bluetooth = "+bluetooth + ",size = " + bluetooth.getCommArraySize());
        // Uppercasing with Locale.US keeps hex letters the same in every device locale. The same
        // string then goes to the notify listener through mHandler and to spozProtocol.
        AllData = AllData.toUpperCase(Locale.US);
        myBluetooth.sendCount = 0;
        Message msg = new Message();
        msg.what = MessageNotify;
        msg.obj = AllData;
        mHandler.sendMessage(msg);
        spozProtocol.dataResult(AllData, bluetooth);
    }


    /**
     * Fake scan: a MessageRssi is posted after 100 ms and then every 700 ms. position restarts at
     * 0, so results are numbered from 1.
     */
    private void startSimulationTimer() {
        cancelSimulationTimer();
        position = 0;
        simulationTimer = new Timer();
        simulationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(MessageRssi);
            }
        }, 100, 700);
    }

    private void cancelSimulationTimer() {
        if (simulationTimer != null) {
            simulationTimer.cancel();
            simulationTimer = null;
        }
    }

    /**
     * A Handler built without a Looper binds to the thread that creates this object, so Timer and
     * Bluetooth threads post here to reach listeners on that thread.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MessageRssi:
                    // Example: the third tick reports the address with suffix 3, name "Fuel 3" and
                    // rssi 3-40 = -37; after the tenth tick the timer is cancelled.
                    position++;
                    if (onConnectStateListener != null) {
                        onConnectStateListener.onScanResult("abcde12345678" + position,
                                "Fuel " + position,
                                position - 40, "");
                    }
                    if (position >= 10) {
                        simulationTimer.cancel();
                        simulationTimer = null;
                    }
                    break;

                case MessageDelay:
                    // Ends a simulated connect by reporting Connected for macAddress through the
                    // normal status path.
                    connectionStatus(17, macAddress);   //Demo版時透過這個把接收東西傳出去
                    break;

                case MessageWrite:
                    if (mOnWriteStateListener != null) {
                        mOnWriteStateListener.onWriteMessage(
                                (msg.arg1 == 1) ? true : false,
                                (String) msg.obj);
                    }
                    break;

                case MessageNotify:
                    if (mOnNotifyStateListener != null) {
                        mOnNotifyStateListener.onNotifyMessage((String) msg.obj);
                    }
                    break;
            }
        };
    };

    /**
     * Receives Bluetooth on/off changes, scan results with the decoded scan record, and each
     * ConnectState with its mac.
     */
    public interface OnConnectStateListener {
        void onBtStateChanged(boolean isOpen);

        void onScanResult(String address, String name, int rssi, String SpozHardwareID);

        void onConnectionState(ConnectState connectionStatusString, String mac);

    }

    /**
     * Receives each received data string in upper case, on mHandler's thread.
     */
    public interface OnNotifyStateListener {
        void onNotifyMessage(String message);

    }

    /**
     * Normally one of the BLE_* values, as set by connect, connectionStatus or setBleStatus.
     */
    public int getBleStatus() {
        return BleStatus;
    }

    public ActionDetection.BodyPartType getBodyPartType() {
        return bodyPartType;
    }

    public float getCaloriesLevel() {
        return caloriesLevel;
    }

    public float getCorrectRate() {
        return CorrectRate;
    }

    public int getCorrectTimes() {
        return CorrectTimes;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getListOrder() {
        return listOrder;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getPlayerBody() {
        return playerBody;
    }

    public float getPlayerCalories() {
        return playerCalories;
    }

    public int getPlayerOrder() {
        return playerOrder;
    }

    public int getPlayerScore() {
        return playerScore;
    }

    public String getSDKVersion() {
        return sdkVersion;
    }


    public void setBleStatus(int bleStatus) {
        BleStatus = bleStatus;
    }

    public void setCaloriesLevel(float caloriesLevel) {
        this.caloriesLevel = caloriesLevel;
    }

    public void setCorrectRate(float correctRate) {
        CorrectRate = correctRate;
    }

    public void setCorrectTimes(int correctTimes) {
        CorrectTimes = correctTimes;
    }

    public void setDeviceType(int d) {
        deviceType = d;
    }

    /**
     * Writes the static field, so every instance sees the new order.
     */
    public void setListOrder(int listOrder) {
        BaseProtocol.listOrder = listOrder;
    }

    public void setOnConnectStateListener(OnConnectStateListener listener) {
        onConnectStateListener = listener;
    }

    public void setOnWriteStateListener(MyBluetoothLE.OnWriteStateListener l) {
        mOnWriteStateListener = l;
    }

    public void setPlayerCalories(float playerCalories) {
        this.playerCalories = playerCalories;
    }

    public void setPlayerOrder(int playerOrder) {
        this.playerOrder = playerOrder;
    }

    public void setPlayerScore(int playerScore) {
        this.playerScore = playerScore;
    }

}
