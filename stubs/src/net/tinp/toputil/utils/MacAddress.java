// Stand-in for the TOP set-top box's customer/contract SDK (net.tinp.toputil, a host service no registry serves):
// the box's MAC addresses, read from its network interfaces (wired eth0 for the ATV MAC, wlan0 for the Wi-Fi MAC),
// "" when the interface is missing.
package net.tinp.toputil.utils;

import android.app.Activity;

import java.net.NetworkInterface;
import java.util.Locale;

public class MacAddress {

    public MacAddress(Activity activity) {
    }

    public String getMacATV() {
        return read("eth0");
    }

    public String getMacAddress() {
        return read("wlan0");
    }

    private static String read(String name) {
        try {
            NetworkInterface nif = NetworkInterface.getByName(name);
            byte[] mac = nif == null ? null : nif.getHardwareAddress();
            if (mac == null) return "";
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                if (sb.length() > 0) sb.append(':');
                sb.append(String.format(Locale.US, "%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
