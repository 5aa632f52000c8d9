package com.anythink.basead.click;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.anythink.core.common.base.Const;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens a click's target: a deep link in the app that handles it, or a URL in the browser.
 */
public final class LinkOpener {

    private LinkOpener() {
    }

    /**
     * True for market:// links and Google Play store pages.
     */
    public static boolean isStoreUrl(String url) {
        // A null URL is not a store URL. The Play check matches the text anywhere in the URL, not
        // only in the host.
        return url != null && (url.startsWith("market://") || url.contains("play.google.com/store"));
    }

    /**
     * Any failure, including no activity for the URL, is logged and never thrown.
     */
    public static void openBrowser(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets a non-activity context, such as the application context, start the
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable e) {
            Log.e(Const.LOG_TAG, "Browser open failed: " + url, e);
        }
    }

    /**
     * Opens the URL in an installed activity that handles it. Unless isAppLink is set, a browser
     * (an activity that also handles a plain http:// link) does not count. False when the URL is
     * empty, nothing handles it or the start fails.
     */
    public static boolean openDeepLink(Context context, String url, boolean isAppLink) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Copied so handlers can be removed whatever list the package manager returns.
            List<ResolveInfo> handlers = new ArrayList<>(pm.queryIntentActivities(intent, 0));
            if (!isAppLink) {
                List<ComponentName> browsers = new ArrayList<>();
                // Compared as ComponentNames, by package and class, since ResolveInfo objects from
                // two queries are not equal.
                for (ResolveInfo browser : pm.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), 0)) {
                    browsers.add(componentOf(browser.activityInfo));
                }
                // Walks backwards so removing index i does not shift the entries still to be
                // checked.
                for (int i = handlers.size() - 1; i >= 0; i--) {
                    if (browsers.contains(componentOf(handlers.get(i).activityInfo))) {
                        handlers.remove(i);
                    }
                }
            }
            if (handlers.isEmpty()) {
                return false;
            }

            // Pinning the first remaining handler skips the chooser, so a browser that was
            // filtered out cannot be picked.
            intent.setComponent(componentOf(handlers.get(0).activityInfo));
            context.startActivity(intent);
            return true;
        } catch (Throwable e) {
            Log.e(Const.LOG_TAG, "Deep link open failed: " + url, e);
            return false;
        }
    }

    private static ComponentName componentOf(ActivityInfo info) {
        return new ComponentName(info.packageName, info.name);
    }
}
