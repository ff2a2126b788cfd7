package com.belnezo.spoz.bluetooth;

import android.content.Context;

import com.belnezo.spoz.blelibrary.BluetoothLEClass;
import com.belnezo.spoz.blelibrary.BluetoothLEUtils;

import java.util.Locale;
import java.util.UUID;

/**
 * The SPOZ sensor link: frames the commands of SPOZProtocol and writes them encoded to the
 * sensor.
 */
public class MyBluetoothLE extends BluetoothLEClass {

    /**
     * The app names no GATT UUIDs, so these are the project's choice: a Nordic-UART-style service
     * with one write characteristic (app to sensor) and one notify characteristic (sensor to app,
     * with a CCC descriptor). The sensor stand-in uses the same constants.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID WRITE_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID NOTIFY_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

    // Unanswered writes after which the commands still waiting for a reply are dropped
    private static final int MAX_SEND_COUNT = 5;

    /**
     * Writes since the sensor last sent data. BaseProtocol and SPOZProtocol set it back to 0 when
     * data or a reply arrives.
     */
    public int sendCount = 0;

    private OnWriteStateListener mOnWriteStateListener;

    public interface OnWriteStateListener {
        void onWriteMessage(boolean success, String writeMessage);
    }

    public MyBluetoothLE(Context context, boolean isLogFileEnable, String macAddress) {
        super(context, isLogFileEnable, macAddress, SERVICE_UUID, WRITE_UUID, NOTIFY_UUID);
    }

    public void setOnWriteStateListener(OnWriteStateListener l) {
        mOnWriteStateListener = l;
    }

    /**
     * "FB" LEN CMD DATA CHK "BF" in upper-case hex, where LEN counts the command and data bytes
     * and CHK is calcChecksum over LEN, CMD and DATA. ("A1", "0101") gives FB03A10101A2BF.
     */
    public String buildCmdString(String cmd, String data) {
        String length = String.format(Locale.US, "%02X", 1 + data.length() / 2);
        String checksum = calcChecksum(length, cmd, data);
        return ("FB" + length + cmd + data + checksum + "BF").toUpperCase(Locale.US);
    }

    /**
     * XOR of every byte in the given hex strings, as two upper-case hex digits.
     */
    public String calcChecksum(String... hexData) {
        int checksum = 0;
        for (String hex : hexData) {
            for (int i = 0; i + 1 < hex.length(); i += 2) {
                checksum ^= Integer.parseInt(hex.substring(i, i + 2), 16);
            }
        }
        return String.format(Locale.US, "%02X", checksum);
    }

    /**
     * Writes a frame from buildCmdString to the connected sensor. A command with noReplyCheck
     * false (sensor data, frequency, info) is also kept in the connection's command list until
     * SPOZProtocol matches its reply; light and rename commands pass true and are only sent.
     * Callable from any thread.
     */
    public void writeMessage(final String message, final boolean noReplyCheck) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                BluetoothLEUtils utils = getUtils(0);
                if (sendCount >= MAX_SEND_COUNT) {
                    // The sensor has answered none of the last writes: the waiting commands are stale.
                    utils.clearComm();
                    sendCount = 0;
                }
                if (!noReplyCheck && BluetoothLEUtils.IsCheck && utils.isConnected()) {
                    utils.addComm(message);
                }
                sendCount++;
                log("writeMessage " + message);
                writeData(message);
            }
        });
    }

    /**
     * Each byte goes out encoded as the inverse of SPOZProtocol's decoding (rotate right by 2,
     * then swap nibbles): swap nibbles, then rotate left by 2. 0xFB is sent as 0xFE, 0xBF as 0xEF.
     */
    @Override
    protected byte[] toWireBytes(String hex) {
        byte[] data = super.toWireBytes(hex);
        for (int i = 0; i < data.length; i++) {
            int value = data[i] & 0xFF;
            value = ((value & 0x0F) << 4) | ((value & 0xF0) >> 4);
            value = ((value << 2) | (value >> 6)) & 0xFF;
            data[i] = (byte) value;
        }
        return data;
    }

    @Override
    protected void onWriteResult(boolean success, String hex) {
        if (mOnWriteStateListener != null) {
            mOnWriteStateListener.onWriteMessage(success, hex);
        }
    }
}
