/*
 * User settings with public default constants. isOffline and isImperialUnit start from their
 * constants, while level and liveVideo rely on Java's zero defaults, 0 and false. Those defaults
 * match DEFAULT_LEVEL and DEFAULT_LIVE_VIDEO, so all four start at their constants.
 */
package com.belnezo.spoz.data;

import java.io.Serializable;

public class SettingData implements Serializable {
    public static final boolean DEFAULT_IMPERIAL_UNIT = false;
    public static final int DEFAULT_LEVEL = 0;
    public static final boolean DEFAULT_LIVE_VIDEO = false;
    /**
     * A new instance starts in offline mode, unlike the other boolean defaults, which start false.
     */
    public static final boolean DEFAULT_OFFLINE = true;

    private int level;

    private boolean liveVideo;

    private boolean isOffline = DEFAULT_OFFLINE;

    private boolean isImperialUnit = DEFAULT_IMPERIAL_UNIT;

    public int getLevel() {
        return level;
    }


    public boolean isImperialUnit() {
        return isImperialUnit;
    }

    public boolean isLiveVideo() {
        return liveVideo;
    }

    public boolean isOffline() {
        return isOffline;
    }

    public void setImperialUnit(boolean imperialUnit) {
        isImperialUnit = imperialUnit;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLiveVideo(boolean liveVideo) {
        this.liveVideo = liveVideo;
    }

    public void setOffline(boolean offline) {
        isOffline = offline;
    }
}
