package com.belnezo.spoz.blelibrary;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.ArrayList;

/**
 * One GATT connection: the device's MAC, its GATT objects and the commands written to it that
 * still wait for a reply. Commands are kept as plain upper-case hex ("FB" LEN CMD DATA CHK "BF"),
 * so chars 4-6 hold the command code.
 */
public class BluetoothLEUtils {
    /**
     * False while a community 3.0 game runs. Written commands are then not kept for the reply
     * check.
     */
    public static boolean IsCheck = true;

    static final int STATE_IDLE = 0;
    static final int STATE_CONNECTING = 1;
    static final int STATE_DISCOVERING = 2;    // services discovered, notification being enabled
    static final int STATE_READY = 3;

    private String macAddress = "null";
    private final ArrayList<String> commArray = new ArrayList<>();

    int state = STATE_IDLE;
    // The last GATT object stays here after a disconnect, so getDevice() keeps working on it.
    BluetoothGatt gatt;
    BluetoothGattCharacteristic writeCharacteristic;
    final ArrayList<String> writeQueue = new ArrayList<>();
    String writingHex;      // the write in flight, null when none
    Runnable connectTimeout;

    public String getMacAddress() {
        return macAddress;
    }

    void setMacAddress(String mac) {
        macAddress = mac;
    }

    public boolean isConnected() {
        return state == STATE_READY;
    }

    public int getCommArraySize() {
        return commArray.size();
    }

    public String getComm(int i) {
        return commArray.get(i);
    }

    public void addComm(String comm) {
        commArray.add(comm);
    }

    public void removeComm(int i) {
        commArray.remove(i);
    }

    public void clearComm() {
        commArray.clear();
    }
}
