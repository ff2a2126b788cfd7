/*
 * Stand-in for the SPOZ motion sensor (the Bluetooth LE device itself, not app code), for tests
 * under Robolectric. It lives on Robolectric's Bluetooth shadows: it advertises into the app's
 * running LE scans, accepts the app's GATT connection (a Nordic-UART-style service with the UUIDs
 * of MyBluetoothLE), answers the commands the app writes (A1 start/stop, A3 interval, A7 LED,
 * A9 rename, AF info) and streams C1 samples while started. Every sample, in C1 frames and in the
 * advertisement, comes from the motion pattern it is given. All bytes go out encoded the way the
 * sensor sends them: each byte nibble-swapped, then rotated left by 2.
 */
package com.belnezo.spoz.standin;

import static org.robolectric.Shadows.shadowOf;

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
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.belnezo.spoz.bluetooth.MyBluetoothLE;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class SpozSensor {
    private static final int[] INTERVAL_MS = {100, 300, 500, 1000, 2000};    // A3 00..04
    private static final int GRAVITY = 1000;    // raw accelerometer counts of 1 g, on z at rest
    private static final int FIRMWARE = 0x12;   // V1.2
    private static final int RSSI = -60;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private String name;

    // motion: each axis is offset + amplitude * sin(2 pi hz t); z of the accelerometer adds gravity
    private double hz = 0;
    private final int[] amplitude = new int[6];    // ax ay az gx gy gz
    private final int[] offset = new int[6];

    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private BluetoothGattCharacteristic notifyChar;
    private boolean streaming = false;
    private int intervalMs = INTERVAL_MS[0];
    private int sequence = 0;
    private boolean advertising = false;
    private int advertIntervalMs;

    public SpozSensor(String mac, String name) {
        Context context = RuntimeEnvironment.getApplication();
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice(mac);
        setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    public String getAddress() {
        return device.getAddress();
    }

    public String getName() {
        return name;
    }

    /** Sets the motion: every axis swings at hz with its amplitude (ax, ay, az, gx, gy, gz). */
    public void setMotion(double hz, int ax, int ay, int az, int gx, int gy, int gz) {
        this.hz = hz;
        int[] a = {ax, ay, az, gx, gy, gz};
        System.arraycopy(a, 0, amplitude, 0, 6);
    }

    /** Sets the steady part of every axis (ax, ay, az, gx, gy, gz) that the swing rides on. */
    public void setOffset(int ax, int ay, int az, int gx, int gy, int gz) {
        int[] o = {ax, ay, az, gx, gy, gz};
        System.arraycopy(o, 0, offset, 0, 6);
    }

    /** The sample at this moment of the device clock. */
    private int[] sample() {
        double t = SystemClock.uptimeMillis() / 1000.0;
        int[] v = new int[6];
        for (int i = 0; i < 6; i++) {
            v[i] = offset[i] + (int) Math.round(amplitude[i] * Math.sin(2 * Math.PI * hz * t));
        }
        v[2] += GRAVITY;
        return v;
    }

    /** Six little-endian signed 16-bit values: accelerometer x y z, gyroscope x y z. */
    private static byte[] sensorBytes(int[] v) {
        byte[] b = new byte[12];
        for (int i = 0; i < 6; i++) {
            b[2 * i] = (byte) v[i];
            b[2 * i + 1] = (byte) (v[i] >> 8);
        }
        return b;
    }

    // ---- advertising

    /** Advertises every intervalMs while not connected, into every LE scan that runs. */
    public void startAdvertising(int intervalMs) {
        advertIntervalMs = intervalMs;
        if (!advertising) {
            advertising = true;
            handler.post(advertTick);
        }
    }

    private final Runnable advertTick = new Runnable() {
        @Override
        public void run() {
            if (gatt == null) {
                advertiseOnce();
            }
            handler.postDelayed(this, advertIntervalMs);
        }
    };

    private void advertiseOnce() {
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advert()), RSSI,
                SystemClock.elapsedRealtimeNanos());
        for (ScanCallback callback : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /**
     * Flags, the 4-character complete local name, then manufacturer data (company 0xFFFF) whose
     * 12 bytes, record bytes 13 to 24, are the encoded current sample.
     */
    private byte[] advert() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x02, 0x01, 0x06}, 0, 3);
        byte[] n = name.getBytes();
        out.write(n.length + 1);
        out.write(0x09);
        out.write(n, 0, n.length);
        byte[] s = encode(sensorBytes(sample()));
        out.write(s.length + 3);
        out.write(0xFF);
        out.write(0xFF);
        out.write(0xFF);
        out.write(s, 0, s.length);
        return out.toByteArray();
    }

    // ---- GATT

    private void accept(BluetoothGatt newGatt) {
        BluetoothGattService service = new BluetoothGattService(MyBluetoothLE.SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(MyBluetoothLE.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(MyBluetoothLE.NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(MyBluetoothLE.CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadowOf(newGatt).addDiscoverableService(service);
        shadowOf(newGatt).allowCharacteristicNotification(notify);

        final BluetoothGattCallback app = shadowOf(newGatt).getGattCallback();
        shadowOf(newGatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED && g == gatt) {
                    dropLink();
                }
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                final byte[] value = c.getValue().clone();
                app.onCharacteristicWrite(g, c, status);
                handler.post(() -> onCommand(decode(value)));
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt g, int value, int status) {
                app.onReadRemoteRssi(g, value, status);
            }
        });
        gatt = newGatt;
        appCallback = app;
        notifyChar = notify;
        final String mac = device.getAddress();
        handler.post(() -> shadowOf(newGatt).notifyConnection(mac));
    }

    private void dropLink() {
        gatt = null;
        streaming = false;
        handler.removeCallbacks(streamTick);
    }

    private void onCommand(byte[] frame) {
        // FB LEN CMD DATA CHK BF
        if (frame.length < 5 || (frame[0] & 0xFF) != 0xFB || gatt == null) {
            return;
        }
        int cmd = frame[2] & 0xFF;
        byte[] data = new byte[(frame[1] & 0xFF) - 1];
        System.arraycopy(frame, 3, data, 0, data.length);
        switch (cmd) {
            case 0xA1:
                streaming = data[0] == 1;
                handler.removeCallbacks(streamTick);
                if (streaming) {
                    handler.post(streamTick);
                }
                break;
            case 0xA3:
                intervalMs = INTERVAL_MS[Math.min(data[0] & 0xFF, INTERVAL_MS.length - 1)];
                notifyFrame(0xC3, data);
                break;
            case 0xA7:    // LED mode: nothing to light here
                notifyFrame(0xC7, data);
                break;
            case 0xA9:
                setName("SP" + (char) data[0] + (char) data[1]);
                notifyFrame(0xC9, data);
                break;
            case 0xAF:
                notifyFrame(0xCF, new byte[]{0, 0, 0, (byte) FIRMWARE});
                break;
        }
    }

    private void setName(String name) {
        this.name = name;
        shadowOf(device).setName(name);
    }

    private final Runnable streamTick = new Runnable() {
        @Override
        public void run() {
            if (!streaming || gatt == null) {
                return;
            }
            byte[] s = sensorBytes(sample());
            byte[] data = new byte[2 + s.length];
            data[0] = (byte) (sequence >> 8);
            data[1] = (byte) sequence++;
            System.arraycopy(s, 0, data, 2, s.length);
            notifyFrame(0xC1, data);
            handler.postDelayed(this, intervalMs);
        }
    };

    private void notifyFrame(int cmd, byte[] data) {
        byte[] frame = new byte[data.length + 5];
        frame[0] = (byte) 0xFB;
        frame[1] = (byte) (data.length + 1);
        frame[2] = (byte) cmd;
        System.arraycopy(data, 0, frame, 3, data.length);
        int checksum = 0;
        for (int i = 1; i < frame.length - 2; i++) {
            checksum ^= frame[i] & 0xFF;
        }
        frame[frame.length - 2] = (byte) checksum;
        frame[frame.length - 1] = (byte) 0xBF;
        byte[] wire = encode(frame);
        notifyChar.setValue(wire);
        appCallback.onCharacteristicChanged(gatt, notifyChar, wire);
    }

    // ---- on-air byte coding

    /** Swap nibbles, then rotate left by 2 (what the sensor sends). */
    static byte[] encode(byte[] plain) {
        byte[] out = new byte[plain.length];
        for (int i = 0; i < plain.length; i++) {
            int v = plain[i] & 0xFF;
            v = ((v & 0x0F) << 4) | (v >> 4);
            out[i] = (byte) ((v << 2) | (v >> 6));
        }
        return out;
    }

    /** Rotate right by 2, then swap nibbles (the inverse of encode). */
    static byte[] decode(byte[] wire) {
        byte[] out = new byte[wire.length];
        for (int i = 0; i < wire.length; i++) {
            int v = wire[i] & 0xFF;
            v = ((v >> 2) | (v << 6)) & 0xFF;
            out[i] = (byte) (((v & 0x0F) << 4) | (v >> 4));
        }
        return out;
    }
}
