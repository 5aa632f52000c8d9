/*
 * Carries out ad clicks for one offer. clickWithSize moves the work to a TaskManager thread and
 * may try the offer's deep link first. processClick then fills the click URL's placeholders,
 * records it in AdCache and, for some click types, follows its HTTP redirect chain. openTarget
 * finally opens the result by deep link, installed app, browser, in-app landing page or APK
 * download. The clicking flag rejects a new click while one runs and is cleared wherever onFinish
 * is called; cancelled is read only as openTarget starts, and tracking events go through
 * ClickUtil.dispatchClick.
 */
package com.anythink.basead.click;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.anythink.basead.entity.ClickCacheInfo;
import com.anythink.basead.entity.ClickPosition;
import com.anythink.basead.entity.ClickTrackInfo;
import com.anythink.basead.entity.LandingPageInfo;
import com.anythink.basead.network.click.response.ClickResponseParser;
import com.anythink.basead.ui.web.WebLandPageActivity;
import com.anythink.core.common.base.Const;
import com.anythink.core.common.base.SdkContext;
import com.anythink.core.common.model.AdRequestInfo;
import com.anythink.core.common.model.AdSetting;
import com.anythink.core.common.model.ApiOffer;
import com.anythink.core.common.model.BaseOffer;
import com.anythink.core.common.model.OfferSetting;
import com.anythink.core.common.model.OwnOffer;
import com.anythink.core.common.model.SourceOffer;
import com.anythink.core.common.report.AgentEventReporter;
import com.anythink.core.common.util.ResourceUtil;
import com.anythink.core.common.util.task.TaskManager;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 负责【解析点击结果url】和【跳转】。
 */
public final class ClickHandler {

    private final String tag = getClass().getSimpleName();

    /**
     * fallbackType values carried from clickWithSize to openTarget: TYPE_NORMAL means the deep
     * link is untried and openTarget tries it, TYPE_REDIRECT means it already opened so openTarget
     * opens nothing, and the bare value 2 means it failed and is not retried.
     */
    public final static int TYPE_NORMAL = 0;
    public final static int TYPE_REDIRECT = 1;

    private final int STATE_IDLE = 0;
    private final int STATE_WEB = 1;
    private final int STATE_APP = 2;

    /**
     * Caps resolveRedirect at this many requests; ten followable 302s in a row give an empty
     * string.
     */
    private final int MAX_REDIRECTS = 10;

    private final int CLICK_TYPE_LINK = 1;
    private final int CLICK_TYPE_BROWSER = 2;
    private final int CLICK_TYPE_LANDING_PAGE = 3;
    private final int CLICK_TYPE_APK = 4;

    AdRequestInfo requestInfo;

    Context context;
    BaseOffer offer;

    boolean clicking;
    boolean cancelled;

    /**
     * When true, a LINK click opens the offer's final URL at once and still requests the click
     * URL's redirect chain, but never opens its result.
     */
    boolean preferDirectLink;

    /**
     * onStart runs on the caller's thread before the work is queued, and onFinish runs on the task
     * thread; neither runs when a click is already in progress.
     */
    public interface ClickCallback {
        void onStart();

        /**
         * 内部将异步执行 #click 方法，此回调就放在方法尾部。
         */
        void onFinish();
    }

    public ClickHandler(Context context, AdRequestInfo requestInfo, BaseOffer offer) {
        this.offer = offer;
        this.requestInfo = requestInfo;
        this.context = context.getApplicationContext();

        AdSetting setting = requestInfo.setting;
        // ApiOffer reads the flag from the request's OfferSetting and OwnOffer reads it from the
        // offer; any other offer, or a setting of another type, gives false.
        preferDirectLink = offer instanceof ApiOffer
                ? setting instanceof OfferSetting && 1 == (((OfferSetting) setting).getDirectLinkFlag())
                : offer instanceof OwnOffer && 1 == (((OwnOffer) offer).getDirectLinkFlag());
    }

    public final void click(final ClickCallback callback) {
        clickWithSize(null, callback);
    }

    public final void clickWithSize(final ClickPosition size, final ClickCallback callback) {

        // A call made during a running click returns without onStart.
        if (clicking) return;

        if (callback != null) {
            callback.onStart();
        }

        clicking = true;
        cancelled = false;

        TaskManager.getInstance().run(new Runnable() {
            @Override
            public void run() {

                // 2：deeplink 已尝试失败，跳转时不再重试
                int fallbackType = 2;

                // deepLinkType 2 defers the deep link to openTarget; any other type tries it now,
                // giving TYPE_REDIRECT on success or keeping 2 on failure.
                if (requestInfo.setting.getDeepLinkType() != 2) {

                    if (openDeepLink(callback)) {
                        fallbackType = TYPE_REDIRECT;
                    }
                } else {
                    fallbackType = TYPE_NORMAL;
                }

                // With deepLinkType 1, a deep link that opened ends the click here. With another
                // type, e.g. 0, processClick still runs and may request redirects, but openTarget
                // opens nothing.
                if (fallbackType == TYPE_REDIRECT) {
                    if (requestInfo.setting.getDeepLinkType() == 1) {
                        return;
                    }
                }

                processClick(fallbackType, size, callback);
            }
        });
    }

    /**
     * Sends EVENT_23 with the click id cached for this offer (or an empty one), even when there is
     * no deep link URL. It returns true only if the link opened, and by then it has already
     * cleared clicking, called onFinish and sent EVENT_24. An empty deep link URL returns false
     * without a report.
     */
    private boolean openDeepLink(ClickCallback callback) {
        ClickTrackInfo tracker = new ClickTrackInfo(requestInfo.requestId, "");

        ClickCacheInfo cacheInfo = loadClickInfo();
        if (cacheInfo != null) {
            tracker.clickId = cacheInfo.clickId;
        } else {
            tracker.clickId = "";
        }
        ClickUtil.dispatchClick(ClickUtil.EVENT_23, offer, tracker);

        if (!TextUtils.isEmpty(offer.getDeepLinkUrl())) {
            String deepUrl = offer.getDeepLinkUrl();
            deepUrl = deepUrl.replaceAll("\\{req_id\\}", requestInfo.requestId != null ? requestInfo.requestId : "");
            if (LinkOpener.openDeepLink(context, deepUrl, false)) {
                // success
                AgentEventReporter.reportDeepLinkResult(requestInfo.placementId, offer.getOfferId(), offer.getOfferSourceType(), deepUrl, "1");
                clicking = false;
                if (callback != null) {
                    callback.onFinish();
                }
                ClickUtil.dispatchClick(ClickUtil.EVENT_24, offer, tracker);
                return true;
            } else {
                AgentEventReporter.reportDeepLinkResult(requestInfo.placementId, offer.getOfferId(), offer.getOfferSourceType(), deepUrl, "0");
            }
        }

        return false;
    }

    /**
     * Runs on the task thread and ends by handing a URL to openTarget; which URL is handed over,
     * and whether redirects are resolved first, depends on the click type.
     */
    private void processClick(int fallbackType, ClickPosition size, ClickCallback callback) {

        String originUrl;
        String redirectUrl = "";

        originUrl =
                offer.getClickUrl() != null ? offer.getClickUrl() : "";
        originUrl = originUrl.replaceAll("\\{req_id\\}", requestInfo.requestId == null ? "" : requestInfo.requestId);
        if (size != null) {

            // A request size of 0 leaves the placeholder recognisable: {__REQ_WIDTH__} becomes
            // __REQ_WIDTH__ without braces, while 320 gives 320. The other fields are written as
            // they are, so 0 gives 0.
            originUrl = originUrl.replaceAll("\\{__REQ_WIDTH__\\}", size.reqWidth == 0 ? "__REQ_WIDTH__" : "" + size.reqWidth)
                    .replaceAll("\\{__REQ_HEIGHT__\\}", size.reqHeight == 0 ? "__REQ_HEIGHT__" : "" + size.reqHeight)

                    .replaceAll("\\{__WIDTH__\\}", "" + size.width)
                    .replaceAll("\\{__HEIGHT__\\}", "" + size.height)

                    .replaceAll("\\{__DOWN_X__\\}", "" + size.downX)
                    .replaceAll("\\{__DOWN_Y__\\}", "" + size.downY)
                    .replaceAll("\\{__UP_X__\\}", "" + size.upX)
                    .replaceAll("\\{__UP_Y__\\}", "" + size.upY);
        }

        // == 存储点击信息。 ==
        ClickCacheInfo cacheInfo;
        // Source 42 APK offers store an entry built from empty strings rather than the click URL;
        // the APK branch checks its clickUrl to decide whether to request click info.
        if (offer instanceof SourceOffer && ((SourceOffer) offer).getSourceId() == 42
                && offer.getClickType() == CLICK_TYPE_APK) {
            cacheInfo = new ClickCacheInfo("", "", "");
        } else {
            cacheInfo = new ClickCacheInfo(originUrl, "", "");
        }
        // Saved before any network work so openDeepLink and openTarget can read the click id; the
        // same object is changed and saved again below.
        saveClickInfo(cacheInfo);


        if (offer.getClickType() == CLICK_TYPE_LINK) {

            if (!originUrl.startsWith("http")) {
                openTarget(originUrl, fallbackType, callback);
                return;
            }

            if (preferDirectLink) {
                openTarget(offer.getFinalUrl(), fallbackType, callback);
            }

            redirectUrl = resolveRedirect(originUrl);
            if (!preferDirectLink) {
                openTarget(TextUtils.isEmpty(redirectUrl) ? originUrl : redirectUrl, fallbackType, callback);
            }

        } else if (offer.getClickType() == CLICK_TYPE_BROWSER
                || offer.getClickType() == CLICK_TYPE_LANDING_PAGE) {

            // Only source 42 offers with a deep link resolve redirects here, taking the click id
            // from the resolved URL; other offers open the click URL unresolved.
            boolean isSource42 = offer instanceof SourceOffer && ((SourceOffer) offer).getSourceId() == 42;
            if (isSource42) {
                String deepLinkUrl = offer.getDeepLinkUrl();
                if (!TextUtils.isEmpty(deepLinkUrl)) {
                    redirectUrl = resolveRedirect(originUrl);
                    String clickId = ClickResponseParser.parseClickId(redirectUrl);

                    cacheInfo.resultUrl = redirectUrl;
                    cacheInfo.clickId = clickId;
                    saveClickInfo(cacheInfo);
                }
            }


            openTarget(TextUtils.isEmpty(redirectUrl) ? originUrl : redirectUrl, fallbackType, callback);

        } else if (offer.getClickType() == CLICK_TYPE_APK) {

            boolean isSource42 = offer instanceof SourceOffer && ((SourceOffer) offer).getSourceId() == 42;
            if (isSource42 && TextUtils.isEmpty(cacheInfo.clickUrl)) {
                ClickCacheInfo requestedInfo = ClickResponseParser.requestClickInfo(requestInfo, offer, originUrl);
                if (requestedInfo != null) {
                    cacheInfo.clickUrl = requestedInfo.clickUrl;
                    cacheInfo.clickId = requestedInfo.clickId;
                }
            }

            // If clickUrl is empty here, new URL fails and resolveRedirect reports the error and
            // returns empty. openTarget then gets an empty string, so the offer's final URL is
            // used.
            redirectUrl = resolveRedirect(cacheInfo.clickUrl);

            cacheInfo.resultUrl = redirectUrl;
            saveClickInfo(cacheInfo);

            openTarget(TextUtils.isEmpty(redirectUrl) ? cacheInfo.clickUrl : redirectUrl, fallbackType, callback);

        } else {
            openTarget(TextUtils.isEmpty(redirectUrl) ? originUrl : redirectUrl, fallbackType, callback);
        }
    }

    /**
     * 遇到错误时返回空字符串。
     */
    private String resolveRedirect(String originUrl) {

        String currentUrl = originUrl; // 当前请求的 url，遇到 302 时更新

        int redirectCount = 0;

        boolean chainStopped = false;
        // Each pass makes one request. Example: A answers 302 to B, and B answers 302 to a store
        // URL, so two requests are made and the store URL is returned without being requested; had
        // B answered 200, B would be returned.
        while (redirectCount < MAX_REDIRECTS) {

            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(currentUrl);
                urlConnection = (HttpURLConnection) url
                        .openConnection();

                urlConnection.setRequestMethod("GET");
                urlConnection.setInstanceFollowRedirects(false);
                urlConnection.setConnectTimeout(30000);
                urlConnection.setReadTimeout(30000);
                urlConnection.connect();

                int responseCode = urlConnection.getResponseCode();

                // Only 302 is followed; 301, 303 or 307 fail below and give an empty string.
                if (HttpURLConnection.HTTP_MOVED_TEMP == responseCode) {

                    currentUrl = urlConnection.getHeaderField("Location");

                    // Only an http Location that is not a store URL and has no .apk is requested
                    // next.
                    if (!LinkOpener.isStoreUrl(currentUrl) && !currentUrl.contains(".apk") && currentUrl.startsWith("http")) {
                        // 继续跟随跳转
                        redirectCount++;
                        continue;
                    }

                    chainStopped = true;
                }

                // Any other status is reported with the original and current URLs and gives an
                // empty string.
                if (!chainStopped && HttpURLConnection.HTTP_OK != responseCode) {

                    AgentEventReporter.reportRedirectResult(
                            requestInfo.placementId,
                            offer.getOfferId(),
                            offer.getOfferSourceType(),
                            originUrl,
                            currentUrl,
                            String.valueOf(responseCode),
                            "");

                    return "";
                }

                return currentUrl;

            } catch (Exception e) {

                // Malformed URLs, 30 second timeouts and I/O errors are reported with the
                // exception message instead of a status.
                AgentEventReporter.reportRedirectResult(
                        requestInfo.placementId,
                        offer.getOfferId(),
                        offer.getOfferSourceType(),
                        originUrl,
                        currentUrl,
                        "",
                        e.getMessage());

                return "";
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }

        return "";
    }

    private void saveClickInfo(ClickCacheInfo clickInfo) {
        AdCache.getInstance().put(offer.getOfferSourceType(), offer.getOfferId(), clickInfo);
    }

    private ClickCacheInfo loadClickInfo() {
        return AdCache.getInstance().get(offer.getOfferSourceType(), offer.getOfferId());
    }

    /**
     * Checks run in this order: cancel, TYPE_REDIRECT, the deferred deep link, the installed
     * package, then the URL by click type. Every path but TYPE_REDIRECT clears clicking and calls
     * onFinish, either directly or inside openDeepLink.
     */
    private void openTarget(String resultUrl, int fallbackType, ClickCallback callback) {

        // cancel only takes effect here, after redirects were already requested.
        if (cancelled) {
            clicking = false;
            if (callback != null) {
                callback.onFinish();
            }
            return;
        }

        if (fallbackType == TYPE_REDIRECT) {
            return;
        }

        // Reached only with deepLinkType 2; a fallbackType of 2 skips the deep link that already
        // failed.
        if (fallbackType == TYPE_NORMAL && openDeepLink(callback)) {
            return;
        }

        // 先尝试直接打开已安装的应用
        if (!TextUtils.isEmpty(offer.getPackageName())) {

            boolean isSuccess = launchPackage(context, offer.getPackageName());

            ClickTrackInfo tracker = new ClickTrackInfo(requestInfo.requestId, "");

            ClickCacheInfo cacheInfo = loadClickInfo();
            if (cacheInfo != null) {
                tracker.clickId = cacheInfo.clickId;
            } else {
                tracker.clickId = "";
            }

            if (isSuccess) {
                ClickUtil.dispatchClick(ClickUtil.EVENT_25, offer, tracker);
                clicking = false;
                if (callback != null) {
                    callback.onFinish();
                }
                return;
            } else {
                ClickUtil.dispatchClick(ClickUtil.EVENT_26, offer, tracker);
            }
        }

        // An empty result, e.g. a LINK click with no click URL, falls back to the final URL; only
        // if that is empty too does the click fail.
        final String url = TextUtils.isEmpty(resultUrl) ? offer.getFinalUrl() : resultUrl;
        if (TextUtils.isEmpty(url)) {
            Log.e(Const.LOG_TAG, "Offer click result is null.");

            // Toasts need the main thread; errors while showing it are swallowed so onFinish below
            // still runs.
            SdkContext.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Toast.makeText(context,
                                ResourceUtil.getResId(context, "basead_click_fail", "string"),
                                Toast.LENGTH_SHORT)
                                .show();
                    } catch (Throwable e) {
                    }
                }
            });

            clicking = false;
            if (callback != null) {
                callback.onFinish();
            }
            return;
        }

        switch (this.offer.getClickType()) {
            case CLICK_TYPE_LINK: {

                // A non-http URL counts as an app link, and nothing else is tried if it fails. An
                // http URL the opener refuses goes to the in-app landing page when landingPageType
                // is 2, otherwise to the browser.
                boolean isAppLink = url != null && !url.startsWith("http");
                boolean appLinkResult = LinkOpener.openDeepLink(context, url, isAppLink);

                if (!appLinkResult && !isAppLink) {

                    if (requestInfo.setting.getLandingPageType() == 2) {
                        LandingPageInfo click = new LandingPageInfo();
                        click.offer = offer;
                        click.requestInfo = requestInfo;
                        click.url = url;
                        WebLandPageActivity.start(context, click);
                    } else {
                        LinkOpener.openBrowser(context, url);
                    }
                }

                break;
            }

            case CLICK_TYPE_BROWSER: {

                LinkOpener.openBrowser(context, url);
                break;
            }

            case CLICK_TYPE_LANDING_PAGE: {

                LandingPageInfo click = new LandingPageInfo();
                click.offer = offer;
                click.requestInfo = requestInfo;
                click.url = url;
                WebLandPageActivity.start(context, click);
                break;
            }

            case CLICK_TYPE_APK: {

                openUrl(url);
                break;
            }

            default: {
                if (requestInfo.setting.getLandingPageType() == 2) {
                    LandingPageInfo click = new LandingPageInfo();
                    click.offer = offer;
                    click.requestInfo = requestInfo;
                    click.url = url;
                    WebLandPageActivity.start(context, click);
                } else {
                    LinkOpener.openBrowser(context, url);
                }
                break;
            }
        }

        clicking = false;
        if (callback != null) {
            callback.onFinish();
        }
    }

    /**
     * For china apk download
     */
    private void openUrl(String url) {
        // Only non-empty URLs containing .apk are downloaded; if startClickWithConfirm returns
        // false, or the URL is anything else, the browser gets it.
        boolean canDownload = !TextUtils.isEmpty(url) && url.contains(".apk");
        boolean success = canDownload && ClickUtil.startClickWithConfirm(context, requestInfo, offer, loadClickInfo(), url);
        if (!success) {
            LinkOpener.openBrowser(context, url);
        }
    }

    /**
     * Returns false when there is no launch intent, e.g. the package is not installed, or when
     * starting it throws. FLAG_ACTIVITY_NEW_TASK is needed because the handler passes its
     * application context, not an Activity.
     */
    static boolean launchPackage(Context context, String pkgName) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Only sets a flag, so a deep link or redirects already underway still run; the next click
     * clears it.
     */
    public final void cancel() {
        this.cancelled = true;
    }

}
