/*
 * Static entry points for offer resources. saveResource and openResource store and read a stream
 * in ResourceDiskCache under the hash of its URL, both passing 1 as the first argument, so they
 * address the same entry for a given URL. Loading and preloading go to ResourceLoader and
 * readiness checks go to ResourceChecker; the singleton holds no state.
 */
package com.anythink.basead.click;

import com.anythink.basead.click.resource.ResourceChecker;
import com.anythink.basead.click.resource.ResourceLoader;
import com.anythink.core.common.base.SdkContext;
import com.anythink.core.common.model.AdSetting;
import com.anythink.core.common.model.BaseOffer;
import com.anythink.core.common.model.OwnOffer;
import com.anythink.core.common.model.PreloadSetting;
import com.anythink.core.common.res.ResourceDiskCache;
import com.anythink.core.common.util.HashUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

public class ResourceHelper {

    public final static String TAG = ResourceHelper.class.getSimpleName();

    private static ResourceHelper instance;

    private ResourceHelper() {}

    public static synchronized ResourceHelper getInstance() {
        if (instance == null) {
            instance = new ResourceHelper();
        }

        return instance;
    }

    /**
     * 将 inputStream 写入到文件中。url 或 source 为 null 时返回 false。
     */
    public static boolean saveResource(String url,
                                       InputStream source) {

        if (url == null || source == null) {
            return false;
        }

        // The same URL always hashes to the same key that openResource uses.
        String fileKey = HashUtil.hash(url);

        return ResourceDiskCache
                .getInstance(SdkContext.getInstance().getContext())
                .save(1, fileKey, source);
    }

    public static FileInputStream openResource(String url) {

        String fileKey = HashUtil.hash(url);
        return ResourceDiskCache
                .getInstance(SdkContext.getInstance().getContext())
                .open(1, fileKey);
    }

    /**
     * A null list is skipped; each offer is loaded with isPreload true and no listener, one call
     * per offer.
     */
    private static void preloadAll(String adId, List<OwnOffer> campaigns, PreloadSetting placement) {

        if (campaigns == null) {
            return;
        }

        int size = campaigns.size();
        for (int i = 0; i < size; i++) {

            loadResourceInternal(adId, true, campaigns.get(i), placement, null);
        }
    }

    public static void loadResource(String adId, BaseOffer adv, AdSetting reqInfo, final ResourceLoader.LoadListener listener) {
        loadResourceInternal(adId, false, adv, reqInfo, listener);
    }

    public static void loadResourceInternal(final String adId,
                                      final boolean isPreload,
                                      final BaseOffer offer,
                                      final AdSetting placement,
                                      final ResourceLoader.LoadListener listener) {

		// placement must not be null, since its load type is read first; a fresh ResourceLoader is
		// built for each call.
		new ResourceLoader(adId, isPreload, placement.getLoadType()).load(offer, placement, listener);
    }

    public static boolean checkEligibility(OwnOffer campaign, AdSetting placementModel) {
        return ResourceChecker.isReady(campaign, placementModel);
    }
}
