/*
 * Holds the icon resource id and label of one side-menu item; both are fixed by the constructor
 * and have no setters.
 */
package com.belnezo.spoz.drawer;

/**
 * 側選單的一個項目
 */
public class DrawerData {
    private int imageRes;
    private String itemName;

    public DrawerData(int imageRes, String itemName) {
        this.imageRes = imageRes;
        this.itemName = itemName;
    }

    public int getImageRes() {
        return imageRes;
    }

    public String getItemName() {
        return itemName;
    }
}
