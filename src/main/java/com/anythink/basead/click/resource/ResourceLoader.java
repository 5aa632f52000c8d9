package com.anythink.basead.click.resource;

import com.anythink.basead.click.ResourceHelper;
import com.anythink.core.common.base.SdkContext;
import com.anythink.core.common.model.AdSetting;
import com.anythink.core.common.model.BaseOffer;
import com.anythink.core.common.util.task.TaskManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Downloads the resources of an offer that are not cached yet.
 */
public class ResourceLoader {

    /**
     * Both callbacks run on the main thread.
     */
    public interface LoadListener {
        void onSuccess();

        void onFailed(String msg);
    }

    /**
     * The ad id, preload flag and load type name the load; nothing here reads them yet.
     */
    public ResourceLoader(String adId, boolean isPreload, int loadType) {
    }

    /**
     * On a background thread, caches each missing resource, then tells the listener, if any, on
     * the main thread: onSuccess when all are cached, else onFailed with the URL that failed.
     */
    public void load(final BaseOffer offer, AdSetting setting, final LoadListener listener) {
        TaskManager.getInstance().run(new Runnable() {
            @Override
            public void run() {
                String failedUrl = null;
                List<String> urls = offer.getResourceUrls();
                if (urls != null) {
                    for (String url : urls) {
                        // Cached URLs are skipped. The loop goes on after a failure, so every URL
                        // is tried and failedUrl ends as the last one that failed.
                        if (!ResourceChecker.isCached(url) && !download(url)) {
                            failedUrl = url;
                        }
                    }
                }

                if (listener == null) {
                    return;
                }
                // A final copy, because the inner Runnable can read only effectively final locals.
                final String failed = failedUrl;
                SdkContext.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (failed == null) {
                            listener.onSuccess();
                        } else {
                            listener.onFailed(failed);
                        }
                    }
                });
            }
        });
    }

    /**
     * Only a 200 response is saved. Any other code, or any exception, gives false.
     */
    private static boolean download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (HttpURLConnection.HTTP_OK != connection.getResponseCode()) {
                return false;
            }
            try (InputStream in = connection.getInputStream()) {
                return ResourceHelper.saveResource(url, in);
            }
        } catch (Exception e) {
            return false;
        } finally {
            // The connection is released on every path, including the early return.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
