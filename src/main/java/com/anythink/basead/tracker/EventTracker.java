package com.anythink.basead.tracker;

import android.util.Log;

import com.anythink.core.common.base.Const;
import com.anythink.core.common.model.OwnOffer;

/**
 * Stand-in for the network's tracking server, which is not part of this library: each own offer
 * event is written as one log line with its values.
 */
public class EventTracker {

    private final int eventType;
    private final OwnOffer offer;
    private final String requestId;
    /**
     * Stays null, and logs as "null", unless setExtraInfo runs before send.
     */
    private String extraInfo;

    public EventTracker(int eventType, OwnOffer offer, String requestId) {
        this.eventType = eventType;
        this.offer = offer;
        this.requestId = requestId;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * The caller passes (0, null): no retry and no listener, so neither is used.
     */
    public void send(int retryCount, Object listener) {
        // offer must not be null. Nothing is sent beyond this log line.
        Log.i(Const.LOG_TAG, "EventTracker event=" + eventType + " offerId=" + offer.getOfferId()
                + " requestId=" + requestId + " extraInfo=" + extraInfo);
    }
}
