package com.anythink.core.common.model;

/**
 * An offer of the network's own, which carries its direct-link flag and click-track URL.
 */
public class OwnOffer extends BaseOffer {

    /**
     * Unlike ApiOffer, this offer carries the flag on itself rather than in a setting.
     */
    private int directLinkFlag;
    /**
     * ClickUrlTracker replaces any {req_id} in the URL it is given.
     */
    private String clickTrackUrl;

    public int getDirectLinkFlag() {
        return directLinkFlag;
    }

    public void setDirectLinkFlag(int directLinkFlag) {
        this.directLinkFlag = directLinkFlag;
    }

    public String getClickTrackUrl() {
        return clickTrackUrl;
    }

    public void setClickTrackUrl(String clickTrackUrl) {
        this.clickTrackUrl = clickTrackUrl;
    }
}
