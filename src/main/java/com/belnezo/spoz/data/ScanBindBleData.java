/*
 * Row state for a Bluetooth LE scan list: a MAC address and a device name, plus show and click
 * flags. SHOW starts true, IsClick starts false and the strings start empty.
 */
package com.belnezo.spoz.data;

import java.io.Serializable;

public class ScanBindBleData implements Serializable{
    private boolean SHOW = true;
    private String MAC = "";
    private String ble_name = "";
    private boolean IsClick = false;

    public String getBle_name() {
        return ble_name;
    }

    public boolean getIsClick() {
        return IsClick;
    }

    public String getMAC() {
        return MAC;
    }

    public boolean getSHOW() {
        return SHOW;
    }

    /**
     * Writes ble_name, which getBle_name returns, despite the different spelling.
     */
    public void setBLEName(String ble_name) {
        this.ble_name = ble_name;
    }

    public void setClick(boolean click) {
        IsClick = click;
    }

    public void setMAC(String MAC) {
        this.MAC = MAC;
    }

    public void setSHOW(boolean SHOW) {
        this.SHOW = SHOW;
    }
}
