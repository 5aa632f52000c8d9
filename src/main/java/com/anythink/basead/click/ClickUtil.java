/*
 * Shared click helpers: numeric event codes, starting an APK download behind an optional
 * confirmation dialog, sending tracking events for an offer, and checks on setting flags and
 * installed packages. ClickHandler reaches startClickWithConfirm through its openUrl and sends its
 * deep link and app launch events through dispatchClick.
 */
package com.anythink.basead.click;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.anythink.basead.entity.ClickCacheInfo;
import com.anythink.basead.entity.TrackInfo;
import com.anythink.basead.tracker.ClickUrlTracker;
import com.anythink.basead.tracker.EventTracker;
import com.anythink.china.activity.ApkConfirmDialogActivity;
import com.anythink.china.common.ApkDownloadManager;
import com.anythink.core.common.model.AdRequestInfo;
import com.anythink.core.common.model.AdSetting;
import com.anythink.core.common.model.AdxOffer;
import com.anythink.core.common.model.ApiOffer;
import com.anythink.core.common.model.BaseOffer;
import com.anythink.core.common.model.OfferSetting;
import com.anythink.core.common.model.OwnOffer;
import com.anythink.core.common.util.task.TaskManager;

public final class ClickUtil {

    /**
     * Codes passed to dispatchClick and isAllowedForType. ClickHandler sends EVENT_23 each time it
     * tries a deep link, EVENT_24 when one opens, and EVENT_25 or EVENT_26 when launching the
     * installed app succeeds or fails.
     */
    public final static int EVENT_1 = 1;
    public final static int EVENT_2 = 2;
    public final static int EVENT_3 = 3;
    public final static int EVENT_4 = 4;

    public final static int EVENT_5 = 5;
    public final static int EVENT_6 = 6;
    public final static int EVENT_7 = 7;
    public final static int EVENT_8 = 8;
    public final static int EVENT_9 = 9;
    public final static int EVENT_10 = 10;
    public final static int EVENT_11 = 11;
    public final static int EVENT_12 = 12;
    public final static int EVENT_13 = 13;

    public final static int EVENT_14 = 14;
    public final static int EVENT_15 = 15;
    public final static int EVENT_16 = 16;
    public final static int EVENT_17 = 17;
    public final static int EVENT_18 = 18;
    public final static int EVENT_19 = 19;
    public final static int EVENT_20 = 20;
    public final static int EVENT_21 = 21;
    public final static int EVENT_22 = 22;
    public final static int EVENT_23 = 23;
    public final static int EVENT_24 = 24;
    public final static int EVENT_25 = 25;
    public final static int EVENT_26 = 26;
    public final static int EVENT_27 = 27;


    /**
     * 根据config判断是否展示apk confirm dialog, 然后开始click流程。
     */
    public static boolean startClickWithConfirm(final Context context, final AdRequestInfo requestInfo, final BaseOffer offer,
                                                final ClickCacheInfo cacheInfo, final String url) {

        // Returns true once show or performClick returns without throwing; only a throw at that
        // point gives false, and ClickHandler then opens the URL in a browser. With the dialog,
        // performClick runs only if the dialog runs the Runnable, and an error there is not caught
        // here.
        try {

            // 1 展示；其他不展示
            if (1 == requestInfo.setting.getApkConfirmType()) {
                ApkConfirmDialogActivity.show(context, offer.getTitle(), new Runnable() {
                    @Override
                    public final void run() {
                        performClick(context, requestInfo, offer, url, cacheInfo);
                    }
                });
            } else {
                performClick(context, requestInfo, offer, url, cacheInfo);
            }

            return true;
        } catch (Throwable th) {
            return false;
        }
    }

    /**
     * Uses the cached click id as the last request id, or an empty string when there is no entry
     * or no id, then starts the download.
     */
    public static void performClick(final Context context, final AdRequestInfo requestInfo, final BaseOffer offer, String url, ClickCacheInfo cacheInfo) {

        String lastRequestId = "";
        if (cacheInfo != null && !TextUtils.isEmpty(cacheInfo.clickId)) {
            lastRequestId = cacheInfo.clickId;
        }

        ApkDownloadManager.getInstance(context).startDownload(context, requestInfo, offer, url, lastRequestId, new Runnable() {
            @Override
            public void run() {

                // When ApkDownloadManager runs this, an AdxOffer is registered with
                // AdClickDelayManager after prepare; other offer types add nothing.
                if (offer instanceof AdxOffer) {
                    AdClickDelayManager.getInstance(context.getApplicationContext()).prepare();
                    AdClickDelayManager.getInstance(context.getApplicationContext()).addOffer(offer.getOfferId(), offer);
                }
            }
        });
    }

    /**
     * 在主线程时直接上报，否则交给任务线程执行。
     */
    public static void dispatchClick(final int eventType, final BaseOffer offer, final TrackInfo config) {

        // Offers must be OwnOffer or AdxOffer, since anything else fails the cast below.
        // ClickHandler calls this from its task thread, so its events are queued again on
        // TaskManager rather than sent inline.
        Runnable command = new Runnable() {
            @Override
            public void run() {

                if (offer instanceof OwnOffer) {

                    final OwnOffer nativeOffer = (OwnOffer) offer;

                    // EVENT_8 also fires the offer's click tracking URL before the event itself.
                    if (eventType == EVENT_8) {
                        new ClickUrlTracker(nativeOffer.getClickTrackUrl(), config.requestId).send(0, null);
                    }


                    EventTracker tracker = new EventTracker(eventType, nativeOffer, config.requestId);
                    tracker.setExtraInfo(config.extraInfo);
                    tracker.send(0, null);
                } else {
                    OfferEventTracker.track(eventType, (AdxOffer) offer, config);
                }
            }
        };

        if (Looper.getMainLooper() == Looper.myLooper()) {
            command.run();
        } else {
            TaskManager.getInstance().run(command);
        }
    }

    /**
     * 判断该事件类型是否需要上报。
     */
    public static boolean isAllowedForType(int eventType, AdSetting reqInfo) {

        // Only OfferSetting carries the flags: events 1 to 5 and 8 need clickTrackFlag 1, and
        // event 9 needs extraTrackFlag 1. Every other event, e.g. EVENT_23, and every other
        // setting type give false.
        switch (eventType) {

            case EVENT_1:
            case EVENT_2:
            case EVENT_3:
            case EVENT_4: {
                return reqInfo instanceof OfferSetting
                        && 1 == (((OfferSetting) reqInfo).getClickTrackFlag());
            }


            case EVENT_8: {
                return reqInfo instanceof OfferSetting
                        && 1 == (((OfferSetting) reqInfo).getClickTrackFlag());
            }

            case EVENT_5: {

                return reqInfo instanceof OfferSetting
                        && 1 == (((OfferSetting) reqInfo).getClickTrackFlag());
            }

            case EVENT_9: {
                return reqInfo instanceof OfferSetting
                        && 1 == (((OfferSetting) reqInfo).getExtraTrackFlag());
            }

            default: {
                return false;
            }
        }
    }

    /**
     * Same rule as ClickHandler's preferDirectLink: an ApiOffer reads the flag from the
     * OfferSetting, an OwnOffer reads it from itself, and anything else is false.
     */
    private static boolean isOfferEnabled(BaseOffer offer, AdSetting reqInfo) {

        if (offer instanceof ApiOffer) {
            return reqInfo instanceof OfferSetting
                    && 1 == (((OfferSetting) reqInfo).getDirectLinkFlag());
        }

        if (offer instanceof OwnOffer) {
            return 1 == (((OwnOffer) offer).getDirectLinkFlag());
        }

        return false;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        // Skips the package manager for a null context or an empty name.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // A missing package, or one uninstalled with its data kept, throws and is reported as false.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
