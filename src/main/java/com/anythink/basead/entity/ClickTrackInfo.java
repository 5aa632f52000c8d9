package com.anythink.basead.entity;

/**
 * A click event's TrackInfo, which also carries the click id.
 */
public class ClickTrackInfo extends TrackInfo {

    public String clickId;

    /**
     * clickId is not set here; callers assign it afterwards.
     */
    public ClickTrackInfo(String requestId, String extraInfo) {
        this.requestId = requestId;
        this.extraInfo = extraInfo;
    }
}
