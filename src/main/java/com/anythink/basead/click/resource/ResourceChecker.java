/*
 * Treats a resource as cached when ResourceHelper can open a stream for its URL, and closes that
 * stream at once.
 */
package com.anythink.basead.click.resource;

import com.anythink.basead.click.ResourceHelper;
import com.anythink.core.common.model.AdSetting;
import com.anythink.core.common.model.OwnOffer;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Tells whether an offer's resources are all in the cache.
 */
public final class ResourceChecker {

    private ResourceChecker() {
    }

    /**
     * True for a null or empty list; otherwise false at the first URL that does not open, and
     * later URLs go unchecked.
     */
    public static boolean isReady(OwnOffer offer, AdSetting setting) {
        List<String> urls = offer.getResourceUrls();
        if (urls != null) {
            for (String url : urls) {
                if (!isCached(url)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Package-private so ResourceLoader can test a URL before downloading it; a failure to close
     * the stream is ignored.
     */
    static boolean isCached(String url) {
        InputStream in = ResourceHelper.openResource(url);
        if (in == null) {
            return false;
        }
        try {
            in.close();
        } catch (IOException e) {
        }
        return true;
    }
}
