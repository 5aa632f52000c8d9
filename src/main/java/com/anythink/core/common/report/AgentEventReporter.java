package com.anythink.core.common.report;

import android.util.Log;

import com.anythink.core.common.base.Const;

/**
 * Stand-in for the network's report server, which is not part of this library: each report is
 * written as one log line that names the report and every value passed.
 */
public final class AgentEventReporter {

    private AgentEventReporter() {
    }

    /**
     * Null values print as "null". Nothing is sent or thrown beyond the log call.
     */
    public static void reportDeepLinkResult(String placementId, String offerId, int sourceType, String url, String result) {
        Log.i(Const.LOG_TAG, "reportDeepLinkResult placementId=" + placementId + " offerId=" + offerId
                + " sourceType=" + sourceType + " url=" + url + " result=" + result);
    }

    /**
     * ClickResponseParser passes the same URL as both originUrl and url, and fills either code or
     * msg, leaving the other "".
     */
    public static void reportRedirectResult(String placementId, String offerId, int sourceType, String originUrl,
                                            String url, String code, String msg) {
        Log.i(Const.LOG_TAG, "reportRedirectResult placementId=" + placementId + " offerId=" + offerId
                + " sourceType=" + sourceType + " originUrl=" + originUrl + " url=" + url + " code=" + code
                + " msg=" + msg);
    }
}
