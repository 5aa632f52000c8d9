/*
 * Keeps a concurrent map from offer id to offer, filled by addOffer, and one package-added
 * receiver registered by prepare. When the system reports a newly installed package, the receiver
 * removes each stored offer whose package name matches and launches that package through
 * ClickHandler with the application context. Installs are only seen after prepare has run, but
 * offers added earlier stay in the map and still match later. The map is concurrent because
 * addOffer is not synchronized and the receiver runs on the main thread.
 */
package com.anythink.basead.click;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.anythink.core.common.model.BaseOffer;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the offers whose apk download a click started, and opens each app once it is installed.
 */
public final class AdClickDelayManager {

    /**
     * Created lazily by the synchronized getInstance; later calls ignore their context argument.
     */
    private static AdClickDelayManager instance;

    private final Context context;
    /**
     * Keyed by offer id, so adding the same id again replaces the earlier offer; an entry leaves
     * only when its package is installed.
     */
    private final ConcurrentHashMap<String, BaseOffer> offers = new ConcurrentHashMap<>();
    private boolean prepared;

    private AdClickDelayManager(Context context) {
        // Keeping the application context instead of the caller's means a passed activity is not
        // held by the singleton.
        this.context = context.getApplicationContext();
    }

    public static synchronized AdClickDelayManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdClickDelayManager(context);
        }

        return instance;
    }

    /**
     * Registers, once, for the package-added broadcast.
     */
    public synchronized void prepare() {
        if (prepared) {
            return;
        }
        // Set before registering, so a second call returns at once instead of adding a second
        // receiver.
        prepared = true;

        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // ACTION_PACKAGE_ADDED broadcasts carry a package: URI, so without this scheme the filter
        // would match none of them.
        filter.addDataScheme("package");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter's package scheme means every intent here carries the package name.
                String packageName = intent.getData().getSchemeSpecificPart();
                // The iterator lets entries be removed while walking the map, and the walk goes on
                // after a match; two offers with package com.example.app are both removed and the
                // package is launched twice.
                Iterator<Map.Entry<String, BaseOffer>> entries = offers.entrySet().iterator();
                while (entries.hasNext()) {
                    if (packageName.equals(entries.next().getValue().getPackageName())) {
                        entries.remove();
                        ClickHandler.launchPackage(AdClickDelayManager.this.context, packageName);
                    }
                }
            }
        }, filter);
    }

    public void addOffer(String offerId, BaseOffer offer) {
        offers.put(offerId, offer);
    }
}
