/*
 * Runs one LE scan and a list of GATT connections, each held in a BluetoothLEUtils slot; slot 0 is
 * created with the given address. Scan, connect and disconnect calls move onto the main thread
 * through runOnMain, and each GATT callback reposts its work there. A slot goes from connectGatt
 * (CONNECTING) through service discovery (DISCOVERING) and enableNotification to READY in
 * setReady; each failure on that path goes through connectFailed, which retries while the shared
 * reconnect counter is below MAX_RECONNECT. Writes on slot 0 are queued and sent one at a time. A
 * Bluetooth state receiver closes every open slot when the adapter turns off.
 */
package com.belnezo.spoz.blelibrary;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import util.BaseUtils;

/**
 * Bluetooth LE scan and GATT connections (android.bluetooth). A connection is ready once its
 * services are discovered and notifications are enabled on the notify characteristic; every
 * notification is then handed on as hex text. All listener callbacks run on the main thread.
 */
public class BluetoothLEClass {
    private static final String TAG = BluetoothLEClass.class.getSimpleName();

    /**
     * True while a community 3.0 game runs. The sensors' samples then come in advertisements, so
     * the LE scan keeps running when a scan period ends and the screen starts the next one.
     */
    public static boolean IsCommunityThirtyPlay = false;

    /**
     * The standard Bluetooth Client Characteristic Configuration descriptor; writing the enable
     * value to it turns notifications on at the device.
     */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    // connectionStatus codes
    public static final int SCAN_FINISH = 4;
    public static final int CONNECTED = 17;
    public static final int DISCONNECTED = 18;
    public static final int CONNECT_TIMEOUT = 20;

    /**
     * Per attempt: with the counter at 0 and MAX_RECONNECT 2, a device that never answers is tried
     * three times, about 30 s, before CONNECT_TIMEOUT.
     */
    private static final long CONNECT_TIMEOUT_MS = 10000;
    /**
     * Shared by every slot and not reset when a connection succeeds; only setReconnectCount sets
     * it back.
     */
    private static final int MAX_RECONNECT = 2;

    public interface OnIMBluetoothLEListener {
        void onBtStateChanged(boolean enable);

        void scanResult(String address, String name, int rssi, byte[] scanRecord);

        void connectionStatus(int connectionStatus, String mac);

        void dataResult(String AllData, BluetoothLEUtils bluetooth);
    }

    /**
     * Connect timeouts, the scan period and every reposted callback run on this main-thread
     * handler.
     */
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final boolean isLogFileEnable;
    private final BluetoothAdapter mBluetoothAdapter;
    private final UUID serviceUUID;
    private final UUID writeUUID;
    private final UUID notifyUUID;
    private OnIMBluetoothLEListener mListener;
    /**
     * The index here is the connection index used by connect and getBluetoothGatt. Slots are only
     * ever added, so slot 0, which getUtils(0) relies on, always exists.
     */
    private final ArrayList<BluetoothLEUtils> utilsList = new ArrayList<>();
    private int reconnectCount = 0;

    private BluetoothLeScanner mScanner;    // not null while the LE scan runs
    /**
     * Kept apart from mScanner: a period runs without a scanner when Bluetooth is off, and in
     * community play the scanner outlives the period.
     */
    private boolean isScanPeriod = false;
    private boolean isReceiverRegistered = false;

    public BluetoothLEClass(Context context, boolean isLogFileEnable, String macAddress,
                            UUID serviceUUID, UUID writeUUID, UUID notifyUUID) {
        // The application context, so the registered receiver and GATT connections are not tied to
        // the caller's activity.
        this.context = context.getApplicationContext();
        this.isLogFileEnable = isLogFileEnable;
        this.serviceUUID = serviceUUID;
        this.writeUUID = writeUUID;
        this.notifyUUID = notifyUUID;
        BluetoothManager bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Null when there is no Bluetooth service; isBTEnabled and isSupportBluetooth then return
        // false and nothing is scanned or connected.
        mBluetoothAdapter = (bluetoothManager != null) ? bluetoothManager.getAdapter() : null;
        BluetoothLEUtils utils = new BluetoothLEUtils();
        utils.setMacAddress(macAddress);
        utilsList.add(utils);
        // Registered from the start; disconnect unregisters it and the next startLEScan or connect
        // registers it again.
        registerStateReceiver();
    }

    public void setOnIMBluetoothLEListener(OnIMBluetoothLEListener l) {
        mListener = l;
    }

    public void setUtilMacAddress(String mac) {
        // Only the stored address changes; an open link stays on the old device until connect is
        // called.
        getUtils(0).setMacAddress(mac);
    }

    public boolean isSupportBluetooth(Activity activity) {
        return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                && mBluetoothAdapter != null;
    }

    public boolean isBTEnabled() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    public boolean isScanning() {
        // True during a timed or unlimited period even when no scanner could be started.
        return mScanner != null || isScanPeriod;
    }

    public boolean isConnected() {
        for (BluetoothLEUtils utils : utilsList) {
            if (utils.isConnected()) {
                return true;
            }
        }
        return false;
    }

    public BluetoothGatt getBluetoothGatt(int i) {
        // Returns null for an index past the list and for a slot that never had a connection.
        return (i < utilsList.size()) ? utilsList.get(i).gatt : null;
    }

    public void setReconnectCount(int count) {
        reconnectCount = count;
    }

    public void readRSSI() {
        BluetoothLEUtils utils = getUtils(0);
        // Only a READY link is asked for its RSSI.
        if (utils.isConnected()) {
            utils.gatt.readRemoteRssi();
        }
    }

    /**
     * Scans for the given number of seconds and then reports SCAN_FINISH. A scan that is already
     * running goes on, only its period starts again. With Bluetooth off the period still runs
     * and ends with SCAN_FINISH, without results. noTimeLimit scans until a stop call.
     */
    public void startLEScan(final int seconds, final boolean noTimeLimit) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Registers again in case a disconnect call unregistered the receiver.
                registerStateReceiver();
                // Drops the pending end, so the period restarts: startLEScan(10) then
                // startLEScan(5) three seconds later ends 8 s after the first call.
                mHandler.removeCallbacks(scanTimeout);
                // Only one scanner is started; a second call reuses it.
                if (mScanner == null && isBTEnabled()) {
                    BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
                    if (scanner != null) {
                        // Every advertisement is reported, repeats of a device included.
                        ScanSettings settings = new ScanSettings.Builder()
                                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                                .build();
                        // No filters, so every device nearby is reported.
                        scanner.startScan(null, settings, mScanCallback);
                        mScanner = scanner;
                        log("startLEScan " + seconds + " s");
                    }
                }
                // With noTimeLimit no end is posted, so the period and isScanning stay true until
                // stopLEScan or disconnect.
                isScanPeriod = true;
                if (!noTimeLimit) {
                    mHandler.postDelayed(scanTimeout, seconds * 1000L);
                }
            }
        });
    }

    /**
     * Stops the scan without reporting SCAN_FINISH.
     */
    public void stopLEScan() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Cancelling the pending end is what keeps SCAN_FINISH from being reported.
                mHandler.removeCallbacks(scanTimeout);
                isScanPeriod = false;
                stopScanner();
            }
        });
    }

    public void setStopLEScan() {
        stopLEScan();
    }

    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            // The period ends even if the scanner keeps running in community play.
            isScanPeriod = false;
            if (!IsCommunityThirtyPlay) {
                stopScanner();
            }
            // Reported with slot 0's address whether or not any device was found.
            reportStatus(SCAN_FINISH, getUtils(0).getMacAddress());
        }
    };

    private void stopScanner() {
        // Safe to call twice: a second call finds no scanner.
        if (mScanner == null) {
            return;
        }
        // The scanner throws when Bluetooth is already off; the scan has then ended anyway.
        if (isBTEnabled()) {
            // Calling stopScan with Bluetooth off would throw, so it is skipped then.
            mScanner.stopScan(mScanCallback);
        }
        // Cleared in either case, so the next startLEScan starts a new scanner.
        mScanner = null;
        log("stopLEScan");
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            scanResult(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                scanResult(result);
            }
        }

        @Override
        public void onScanFailed(final int errorCode) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    log("onScanFailed " + errorCode);
                    // Clearing the scanner lets the next startLEScan try again; isScanPeriod is
                    // left set, so a timed period still ends with SCAN_FINISH.
                    mScanner = null;
                }
            });
        }
    };

    /**
     * Hands on the address, the advertised name (the device's name when the record has none) and
     * the raw scan record. Devices without a name are skipped.
     */
    private void scanResult(final ScanResult result) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // A result posted before stopLEScan but run after it finds no scanner and is
                // dropped.
                if (mScanner == null || mListener == null) {
                    return;
                }
                BluetoothDevice device = result.getDevice();
                ScanRecord record = result.getScanRecord();
                // The advertised name comes first; the device's cached name is only the fallback.
                String name = (record != null) ? record.getDeviceName() : null;
                if (name == null) {
                    name = device.getName();
                }
                if (name == null) {
                    return;
                }
                mListener.scanResult(device.getAddress(), name, result.getRssi(),
                        (record != null) ? record.getBytes() : null);
            }
        });
    }

    /**
     * Connects to each address, one connection per address (index as in getBluetoothGatt). Each
     * ends in CONNECTED, or CONNECT_TIMEOUT after the reconnect attempts.
     */
    public void connect(final List<String> addresses) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                registerStateReceiver();
                // Slots beyond the number of addresses are left as they are, open or not.
                for (int i = 0; i < addresses.size(); i++) {
                    if (i >= utilsList.size()) {
                        utilsList.add(new BluetoothLEUtils());
                    }
                    BluetoothLEUtils utils = utilsList.get(i);
                    // Closing first cancels the old attempt's timeout and sets the slot to IDLE,
                    // so callbacks from the old GATT object are dropped.
                    closeGatt(utils);
                    utils.setMacAddress(addresses.get(i));
                    connectGatt(utils);
                }
            }
        });
    }

    /**
     * Stops the scan and closes every connection. Each connection that was open or being opened
     * reports code.
     */
    public void disconnect(final int code) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Cancelling the period end means no SCAN_FINISH follows a disconnect.
                mHandler.removeCallbacks(scanTimeout);
                isScanPeriod = false;
                stopScanner();
                for (final BluetoothLEUtils utils : utilsList) {
                    // Only slots that were not IDLE report; the report is posted, so the listener
                    // hears it after every slot is closed and the receiver is gone.
                    if (closeGatt(utils)) {
                        final String mac = utils.getMacAddress();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                reportStatus(code, mac);
                            }
                        });
                    }
                }
                // Until the next startLEScan or connect, adapter on and off changes are not
                // reported.
                unregisterStateReceiver();
            }
        });
    }

    private void connectGatt(final BluetoothLEUtils utils) {
        // Stays null when Bluetooth is off or connectGatt returns null; both end in
        // CONNECT_TIMEOUT without a retry.
        BluetoothGatt gatt = null;
        if (isBTEnabled()) {
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(utils.getMacAddress());
            BluetoothGattCallback callback = new GattCallback(utils);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 23 the LE transport is asked for explicitly; autoConnect false makes a
                // direct connection attempt.
                gatt = device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE);
            } else {
                gatt = device.connectGatt(context, false, callback);
            }
        }
        if (gatt == null) {
            log("connectGatt failed " + utils.getMacAddress());
            final String mac = utils.getMacAddress();
            // Posted, so the listener runs after the connect loop has finished.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    reportStatus(CONNECT_TIMEOUT, mac);
                }
            });
            return;
        }
        log("connectGatt " + utils.getMacAddress());
        utils.gatt = gatt;
        // From here until closeGatt, gatt is set, which closeGatt relies on for any state other
        // than IDLE.
        utils.state = BluetoothLEUtils.STATE_CONNECTING;
        utils.connectTimeout = new Runnable() {
            @Override
            public void run() {
                log("connect timeout " + utils.getMacAddress());
                connectFailed(utils);
            }
        };
        // If setup does not reach setReady in time, the timeout fails the attempt through
        // connectFailed.
        mHandler.postDelayed(utils.connectTimeout, CONNECT_TIMEOUT_MS);
    }

    private void connectFailed(BluetoothLEUtils utils) {
        // Closing first drops the old GATT object, so its late callbacks are ignored by the new
        // one.
        closeGatt(utils);
        // With the counter at 0: the first failure retries (1), the second retries (2), the third
        // reports CONNECT_TIMEOUT.
        if (reconnectCount < MAX_RECONNECT) {
            reconnectCount++;
            connectGatt(utils);
        } else {
            reportStatus(CONNECT_TIMEOUT, utils.getMacAddress());
        }
    }

    private void setReady(BluetoothLEUtils utils) {
        // Cancelling the timeout here keeps a ready link from being failed 10 s after it started.
        mHandler.removeCallbacks(utils.connectTimeout);
        utils.state = BluetoothLEUtils.STATE_READY;
        log("connected " + utils.getMacAddress());
        reportStatus(CONNECTED, utils.getMacAddress());
    }

    /**
     * Returns whether the connection was open or being opened.
     */
    private boolean closeGatt(BluetoothLEUtils utils) {
        // Null before the slot's first connectGatt.
        if (utils.connectTimeout != null) {
            mHandler.removeCallbacks(utils.connectTimeout);
        }
        // Any state but IDLE means connectGatt set gatt, so it is not null below.
        boolean isOpen = utils.state != BluetoothLEUtils.STATE_IDLE;
        utils.state = BluetoothLEUtils.STATE_IDLE;
        // Queued and in-flight writes are dropped without an onWriteResult call.
        utils.writeQueue.clear();
        utils.writingHex = null;
        utils.clearComm();
        if (isOpen) {
            // disconnect ends the link and close frees the client; the slot can then be connected
            // again.
            utils.gatt.disconnect();
            utils.gatt.close();
        }
        return isOpen;
    }

    private void enableNotification(BluetoothLEUtils utils) {
        BluetoothGatt gatt = utils.gatt;
        BluetoothGattService service = gatt.getService(serviceUUID);
        BluetoothGattCharacteristic notify = (service != null) ? service.getCharacteristic(notifyUUID) : null;
        utils.writeCharacteristic = (service != null) ? service.getCharacteristic(writeUUID) : null;
        // Both characteristics are needed: notify for incoming data and write for writeData;
        // missing either one counts as a failed attempt.
        if (notify == null || utils.writeCharacteristic == null || !gatt.setCharacteristicNotification(notify, true)) {
            log("no SPOZ service " + utils.getMacAddress());
            connectFailed(utils);
            return;
        }
        BluetoothGattDescriptor descriptor = notify.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        // Without the descriptor there is nothing to write, so the link is ready at once.
        if (descriptor == null) {
            setReady(utils);
            return;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // When the write starts, setup goes on in onDescriptorWrite, which calls setReady.
        if (!gatt.writeDescriptor(descriptor)) {
            connectFailed(utils);
        }
    }

    /**
     * Queues hex for the write characteristic of connection 0. Writes go out one at a time, the
     * next after onCharacteristicWrite; each result goes to onWriteResult.
     */
    protected void writeData(String hex) {
        BluetoothLEUtils utils = getUtils(0);
        // Nothing is queued for a link that is not READY; the failure is reported at once.
        if (!utils.isConnected()) {
            onWriteResult(false, hex);
            return;
        }
        utils.writeQueue.add(hex);
        writeNext(utils);
    }

    private void writeNext(BluetoothLEUtils utils) {
        // The loop only goes round again when a write fails to start; a started write sets
        // writingHex and the next one waits for onCharacteristicWrite.
        while (utils.writingHex == null && !utils.writeQueue.isEmpty() && utils.isConnected()) {
            String hex = utils.writeQueue.remove(0);
            utils.writingHex = hex;
            utils.writeCharacteristic.setValue(toWireBytes(hex));
            if (!utils.gatt.writeCharacteristic(utils.writeCharacteristic)) {
                utils.writingHex = null;
                onWriteResult(false, hex);
            }
        }
    }

    /**
     * The bytes written for hex.
     */
    protected byte[] toWireBytes(String hex) {
        // Two hex digits per byte: "A1FF" gives 0xA1 0xFF; an odd last digit is ignored ("ABC"
        // gives 0xAB), and a non-hex pair throws NumberFormatException.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }

    /**
     * A hook for subclasses; here results are dropped.
     */
    protected void onWriteResult(boolean success, String hex) {
    }

    protected BluetoothLEUtils getUtils(int i) {
        // Throws IndexOutOfBoundsException for a slot that does not exist.
        return utilsList.get(i);
    }

    protected void runOnMain(Runnable r) {
        // Runs at once on the main thread, so main-thread callers see the change before they go
        // on.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mHandler.post(r);
        }
    }

    protected void log(String msg) {
        if (isLogFileEnable) {
            BaseUtils.printLog("d", TAG, msg);
        }
    }

    private void reportStatus(int code, String mac) {
        if (mListener != null) {
            mListener.connectionStatus(code, mac);
        }
    }

    private static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // Masking turns the byte into 0–255, so -1 prints as FF, not as a sign-extended int.
            sb.append(String.format(Locale.US, "%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * One per connection attempt. Framework calls come on a binder thread and are handled on the
     * main thread; calls for a GATT object that is no longer the connection's are dropped.
     */
    private class GattCallback extends BluetoothGattCallback {
        private final BluetoothLEUtils utils;

        GattCallback(BluetoothLEUtils utils) {
            this.utils = utils;
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Callbacks for a replaced GATT object or a closed slot are ignored.
                    if (gatt != utils.gatt || utils.state == BluetoothLEUtils.STATE_IDLE) {
                        return;
                    }
                    log("onConnectionStateChange status=" + status + " newState=" + newState);
                    // Only a first connect in CONNECTING starts discovery; a connected state with
                    // a failing status takes neither branch and is left to the connect timeout.
                    if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                        if (utils.state == BluetoothLEUtils.STATE_CONNECTING) {
                            utils.state = BluetoothLEUtils.STATE_DISCOVERING;
                            if (!gatt.discoverServices()) {
                                connectFailed(utils);
                            }
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // A drop after READY is reported as DISCONNECTED with no retry; a drop
                        // during setup counts as a failed attempt.
                        if (utils.isConnected()) {
                            closeGatt(utils);
                            reportStatus(DISCONNECTED, utils.getMacAddress());
                        } else {
                            connectFailed(utils);
                        }
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only a slot waiting for discovery goes on to enable notifications.
                    if (gatt != utils.gatt || utils.state != BluetoothLEUtils.STATE_DISCOVERING) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        enableNotification(utils);
                    } else {
                        connectFailed(utils);
                    }
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only the notify descriptor's write ends setup, and only during DISCOVERING.
                    if (gatt != utils.gatt || utils.state != BluetoothLEUtils.STATE_DISCOVERING
                            || !CLIENT_CHARACTERISTIC_CONFIG.equals(descriptor.getUuid())) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        setReady(utils);
                    } else {
                        connectFailed(utils);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A write result without a write in flight, such as after closeGatt, is
                    // ignored.
                    if (gatt != utils.gatt || utils.writingHex == null) {
                        return;
                    }
                    String hex = utils.writingHex;
                    utils.writingHex = null;
                    // The slot is free before onWriteResult runs, and writeNext then sends the
                    // next queued hex.
                    onWriteResult(status == BluetoothGatt.GATT_SUCCESS, hex);
                    writeNext(utils);
                }
            });
        }

        // Before API 33 only this form is called.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The value is read here on the callback thread and copied in received before it is
            // posted.
            received(gatt, characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            received(gatt, characteristic, value);
        }

        private void received(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            // Data from other characteristics is ignored.
            if (value == null || !notifyUUID.equals(characteristic.getUuid())) {
                return;
            }
            // The copy keeps the bytes the posted task sends on as they were when they arrived.
            final byte[] data = value.clone();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Data that comes after the slot was closed or reconnected is dropped.
                    if (gatt != utils.gatt || utils.state == BluetoothLEUtils.STATE_IDLE || mListener == null) {
                        return;
                    }
                    mListener.dataResult(toHex(data), utils);
                }
            });
        }
    }

    private final BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ERROR when the extra is missing, which matches neither branch.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_ON) {
                if (mListener != null) mListener.onBtStateChanged(true);
            } else if (state == BluetoothAdapter.STATE_OFF) {
                // Scans and links end with the adapter.
                mScanner = null;
                for (BluetoothLEUtils utils : utilsList) {
                    // Only slots that were open or connecting report DISCONNECTED.
                    if (closeGatt(utils)) {
                        reportStatus(DISCONNECTED, utils.getMacAddress());
                    }
                }
                // Sent after the slots are closed, so the listener sees them as closed.
                if (mListener != null) mListener.onBtStateChanged(false);
            }
        }
    };

    private void registerStateReceiver() {
        // Keeps to a single registration however often it is called.
        if (isReceiverRegistered) {
            return;
        }
        context.registerReceiver(mStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        isReceiverRegistered = true;
    }

    private void unregisterStateReceiver() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // this check avoids.
        if (!isReceiverRegistered) {
            return;
        }
        context.unregisterReceiver(mStateReceiver);
        isReceiverRegistered = false;
    }
}
