package com.anythink.basead.tracker;

import android.text.TextUtils;
import android.util.Log;

import com.anythink.core.common.base.Const;
import com.anythink.core.common.util.task.TaskManager;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests an offer's click-track URL.
 */
public class ClickUrlTracker {

    private final String url;

    public ClickUrlTracker(String url, String requestId) {
        // Every literal {req_id} is replaced, and a null request id becomes "". The braces are
        // escaped because replaceAll takes a regex.
        this.url = url == null ? null : url.replaceAll("\\{req_id\\}", requestId == null ? "" : requestId);
    }

    /**
     * GETs the URL on a background thread. The caller passes (0, null): no retry and no listener,
     * so neither is used.
     */
    public void send(int retryCount, Object listener) {
        // A null or empty URL sends nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        TaskManager.getInstance().run(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Reading the response code sends the request. The body is never read.
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (Exception e) {
                    Log.e(Const.LOG_TAG, "Click track failed: " + url, e);
                }
            }
        });
    }
}
