package com.anythink.basead.click;

import android.util.Log;

import com.anythink.basead.entity.ClickTrackInfo;
import com.anythink.basead.entity.TrackInfo;
import com.anythink.core.common.base.Const;
import com.anythink.core.common.model.AdxOffer;

/**
 * Stand-in for the network's tracking server, which is not part of this library: each exchange
 * offer event is written as one log line with its values.
 */
public final class OfferEventTracker {

    private OfferEventTracker() {
    }

    /**
     * offer and trackInfo must not be null; their fields may be, and then print as "null". clickId
     * appears only for a ClickTrackInfo.
     */
    public static void track(int eventType, AdxOffer offer, TrackInfo trackInfo) {
        Log.i(Const.LOG_TAG, "OfferEventTracker event=" + eventType + " offerId=" + offer.getOfferId()
                + " requestId=" + trackInfo.requestId + " extraInfo=" + trackInfo.extraInfo
                + (trackInfo instanceof ClickTrackInfo ? " clickId=" + ((ClickTrackInfo) trackInfo).clickId : ""));
    }
}
