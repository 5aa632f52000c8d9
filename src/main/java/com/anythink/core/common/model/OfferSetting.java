package com.anythink.core.common.model;

/**
 * The setting of an offer placement, with the flags that gate direct links and event reports.
 */
public class OfferSetting extends AdSetting {

    /**
     * Each flag is 0 until set; nothing here reads them.
     */
    private int directLinkFlag;
    private int clickTrackFlag;
    private int extraTrackFlag;

    public int getDirectLinkFlag() {
        return directLinkFlag;
    }

    public void setDirectLinkFlag(int directLinkFlag) {
        this.directLinkFlag = directLinkFlag;
    }

    public int getClickTrackFlag() {
        return clickTrackFlag;
    }

    public void setClickTrackFlag(int clickTrackFlag) {
        this.clickTrackFlag = clickTrackFlag;
    }

    public int getExtraTrackFlag() {
        return extraTrackFlag;
    }

    public void setExtraTrackFlag(int extraTrackFlag) {
        this.extraTrackFlag = extraTrackFlag;
    }
}
