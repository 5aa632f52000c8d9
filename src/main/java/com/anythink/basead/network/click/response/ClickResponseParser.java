/*
 * Gives the click step two helpers. parseClickId reads the clickid query parameter from a URL
 * without network access. requestClickInfo fetches a JSON body from the click URL and turns it
 * into a ClickCacheInfo. requestClickInfo blocks for up to 30 s to connect plus 30 s per read, so
 * it has to run off the main thread. Each failure path files a redirect report through
 * AgentEventReporter before returning null.
 */
package com.anythink.basead.network.click.response;

import android.net.Uri;
import android.text.TextUtils;

import com.anythink.basead.entity.ClickCacheInfo;
import com.anythink.core.common.model.AdRequestInfo;
import com.anythink.core.common.model.BaseOffer;
import com.anythink.core.common.report.AgentEventReporter;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the click id and the click info that source 42 offers get from their click URL.
 */
public final class ClickResponseParser {

    private ClickResponseParser() {
    }

    /**
     * The URL's clickid query parameter, "" when there is none.
     */
    public static String parseClickId(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // getQueryParameter decodes the value and gives null when the parameter is absent; for
        // "...?clickid=abc&x=1" the result is "abc", and an empty "clickid=" gives "".
        String clickId = Uri.parse(url).getQueryParameter("clickid");
        return clickId == null ? "" : clickId;
    }

    /**
     * GETs the URL on the caller's thread and reads {"data":{"clickid":..,"dstlink":..}}. Any
     * failure is reported and gives null.
     */
    public static ClickCacheInfo requestClickInfo(AdRequestInfo requestInfo, BaseOffer offer, String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            // getResponseCode sends the request; any status but 200, such as 404, is reported with
            // that code and an empty message.
            int responseCode = connection.getResponseCode();
            if (HttpURLConnection.HTTP_OK != responseCode) {
                // The same URL is passed as both the origin and the resolved URL.
                AgentEventReporter.reportRedirectResult(requestInfo.placementId, offer.getOfferId(),
                        offer.getOfferSourceType(), url, url, String.valueOf(responseCode), "");
                return null;
            }

            // The whole body is buffered before parsing, so the JSON has to fit in memory.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
            }
            // getJSONObject and getString throw JSONException when data, dstlink or clickid is
            // missing, and the catch below turns that into a report and null.
            JSONObject data = new JSONObject(body.toString("UTF-8")).getJSONObject("data");
            return new ClickCacheInfo(data.getString("dstlink"), "", data.getString("clickid"));
        } catch (Exception e) {
            // Reported with an empty code and the exception's message, which may itself be null.
            AgentEventReporter.reportRedirectResult(requestInfo.placementId, offer.getOfferId(),
                    offer.getOfferSourceType(), url, url, "", e.getMessage());
            return null;
        } finally {
            // Runs on every path, including the early return on a non-200 status.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
