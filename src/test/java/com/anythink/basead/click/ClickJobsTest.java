/*
 * Drives click handling end to end under Robolectric. Each test builds an offer and a request with
 * the helpers below, then either starts a click through ClickHandler or calls ClickUtil, AdCache
 * or ResourceHelper directly. It checks the intents recorded by the shadow application, INFO log
 * lines, and the paths the loopback server saw. setUp starts a fresh server that reads the routes
 * map and appends each request URI to requests, while callbacks append to calls. Clicks finish on
 * background threads, so tests wait on latches or poll, then idle the main looper before reading
 * started activities.
 */
package com.anythink.basead.click;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.anythink.basead.entity.ClickCacheInfo;
import com.anythink.basead.click.resource.ResourceLoader;
import com.anythink.basead.entity.ClickPosition;
import com.anythink.basead.entity.ClickTrackInfo;
import com.anythink.basead.entity.LandingPageInfo;
import com.anythink.basead.ui.web.WebLandPageActivity;
import com.anythink.china.activity.ApkConfirmDialogActivity;
import com.anythink.core.common.base.SdkContext;
import com.anythink.core.common.model.AdRequestInfo;
import com.anythink.core.common.model.AdSetting;
import com.anythink.core.common.model.AdxOffer;
import com.anythink.core.common.model.ApiOffer;
import com.anythink.core.common.model.BaseOffer;
import com.anythink.core.common.model.OfferSetting;
import com.anythink.core.common.model.OwnOffer;
import com.anythink.core.common.model.SourceOffer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The jobs as a host app starts them, against a loopback server that answers each path with
 * {code, Location or body}; unknown paths get 404.
 */
@RunWith(RobolectricTestRunner.class)
public class ClickJobsTest {

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Maps a path to {status code, text}; the text is sent as both the Location header and the
     * body, so one entry serves a redirect or a page. Tests fill it before clicking and server
     * threads read it, hence the concurrent map.
     */
    final Map<String, String[]> routes = new ConcurrentHashMap<>();
    /**
     * Request URIs as received, path plus query with no host, in arrival order; tests rebuild full
     * URLs with url().
     */
    final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Holds any request to /slow until counted down, by a test or by tearDown.
     */
    final CountDownLatch gate = new CountDownLatch(1);
    /**
     * Callback names and listener messages in the order they fire, written from whichever thread
     * calls back.
     */
    final List<String> calls = new CopyOnWriteArrayList<>();
    HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Gives the library its application context before any handler or helper runs.
        SdkContext.getInstance().setContext(app);
        // Drops earlier log lines so awaitLog matches only what this test wrote.
        ShadowLog.clear();
        // Port 0 lets the system pick a free port; url() reads it back after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            // Parks this server thread until the gate opens, modelling a server that does not
            // answer; an interrupt is swallowed and the reply is then sent.
            if (exchange.getRequestURI().getPath().equals("/slow")) {
                try {
                    gate.await();
                } catch (InterruptedException e) {
                }
            }
            // Matching ignores the query string, so /e?x=1 uses the /e route; unknown paths get
            // 404 with empty text.
            String[] route = routes.getOrDefault(exchange.getRequestURI().getPath(), new String[]{"404", ""});
            // Added for every status, so a 200 or 404 also carries a Location header, empty or
            // equal to the body.
            exchange.getResponseHeaders().add("Location", route[1]);
            byte[] body = route[1].getBytes("UTF-8");
            // An empty text gives length 0, which this API treats as a chunked body; closing the
            // exchange ends it with no bytes.
            exchange.sendResponseHeaders(Integer.parseInt(route[0]), body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Releases any request still parked on /slow so stopping does not leave a handler thread
        // waiting.
        gate.countDown();
        // Stops at once, with no grace delay.
        server.stop(0);
    }

    String url(String path) {
        // Builds an absolute loopback URL; given a recorded request URI, it rebuilds the full
        // address for comparison.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    static OwnOffer offer(int clickType, String clickUrl) {
        return offer(new OwnOffer(), clickType, clickUrl);
    }

    /**
     * Fixes offer id o1 and source type 3, which is why tests look up AdCache under (3, o1) and
     * expect sourceType=3 in logs. It returns the same object so subclass setters stay usable.
     */
    static <T extends BaseOffer> T offer(T offer, int clickType, String clickUrl) {
        offer.setOfferId("o1");
        offer.setOfferSourceType(3);
        offer.setClickType(clickType);
        offer.setClickUrl(clickUrl);
        return offer;
    }

    /**
     * Request id r1 is what {req_id} macros become, and placement p1 appears in reports.
     */
    static AdRequestInfo request(AdSetting setting) {
        AdRequestInfo request = new AdRequestInfo();
        request.requestId = "r1";
        request.placementId = "p1";
        request.setting = setting;
        return request;
    }

    ClickHandler handler(BaseOffer offer, AdSetting setting) {
        return new ClickHandler(app, request(setting), offer);
    }

    /**
     * Waits up to 10 seconds for onFinish, then idles the main looper so intents started from
     * posted tasks are recorded before the test reads them.
     */
    void clickAndWait(ClickHandler handler) throws Exception {
        CountDownLatch done = startClick(handler);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        idle();
    }

    CountDownLatch startClick(ClickHandler handler) {
        final CountDownLatch done = new CountDownLatch(1);
        ClickPosition position = new ClickPosition();
        // Supplies 5 for the {__DOWN_X__} macro.
        position.downX = 5;
        handler.clickWithSize(position, new ClickHandler.ClickCallback() {
            @Override
            public void onStart() {
                calls.add("start");
            }

            @Override
            public void onFinish() {
                calls.add("finish");
                done.countDown();
            }
        });
        return done;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    Intent nextStarted() {
        // Removes and returns the oldest unread started intent, or null, so repeated calls walk
        // the queue and null shows nothing more was started.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Waits for an activity that a background task starts. */
    Intent awaitStarted() throws InterruptedException {
        // Polls 100 times at 50 ms, about five seconds, because the start comes from a worker
        // thread and the main looper is not idled here.
        for (int i = 0; i < 100; i++) {
            Intent intent = nextStarted();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("nothing started");
    }

    static IntentFilter launcher() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        return filter;
    }

    static AlertDialog confirmDialog(Intent intent) {
        Robolectric.buildActivity(ApkConfirmDialogActivity.class, intent).setup();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Installs an activity of the given package that takes the filter. */
    void install(String pkg, IntentFilter filter) {
        // The component name is arbitrary; the filter decides which intents resolve to this
        // package.
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    static IntentFilter viewFilter(String scheme) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme(scheme);
        return filter;
    }

    /** Runs the main looper until the list has an entry. */
    static void awaitMain(List<String> results) throws InterruptedException {
        // Stops early once an entry arrives; after about five seconds it returns quietly and the
        // caller's assertion reports the miss.
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            idle();
            Thread.sleep(50);
        }
    }

    /** Waits for the log line that a background report writes. */
    static void awaitLog(String part) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                // Only INFO lines count, and a substring match lets callers check one field at a
                // time.
                if (item.type == Log.INFO && item.msg.contains(part)) {
                    return;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no log line with " + part);
    }

    @Test
    public void browserClickReplacesMacrosFollowsRedirectsAndCachesClick() throws Exception {
        routes.put("/c", new String[]{"302", url("/d")});
        routes.put("/d", new String[]{"302", url("/e?x=1")});
        routes.put("/e", new String[]{"200", "ok"});
        // {req_id} and {__DOWN_X__} take r1 and 5 from the request and click position; the width
        // macro is expected to lose only its braces, since no size was given.
        String clickUrl = url("/c?r={req_id}&w={__REQ_WIDTH__}&x={__DOWN_X__}");

        clickAndWait(handler(offer(1, clickUrl), new AdSetting()));

        // The first request is the macro-replaced click URL, sent before the two redirects.
        assertEquals(url("/c?r=r1&w=__REQ_WIDTH__&x=5"), url(requests.get(0)));
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser gets the last URL of the 302 chain, with its query kept.
        assertEquals(url("/e?x=1"), browser.getDataString());
        // The cache keeps the replaced click URL, not the redirect target.
        assertEquals(url("/c?r=r1&w=__REQ_WIDTH__&x=5"), AdCache.getInstance().get(3, "o1").clickUrl);
        assertEquals(List.of("start", "finish"), calls);
    }

    @Test
    public void redirectStopsAtStoreLinkAndFailedRedirectReportsAndOpensClickUrl() throws Exception {
        // Registers a store app for market links so the redirect target resolves to a package.
        install("com.store", viewFilter("market"));
        routes.put("/c", new String[]{"302", "market://details?id=com.x"});
        // Following stops at the non-HTTP Location, which the store app opens instead of being
        // fetched.
        clickAndWait(handler(offer(1, url("/c")), new AdSetting()));
        Intent store = nextStarted();
        assertEquals("market://details?id=com.x", store.getDataString());
        assertEquals("com.store", store.getComponent().getPackageName());

        // A 404 ends resolution: the failure is reported with the origin URL and status, and the
        // original click URL opens.
        clickAndWait(handler(offer(1, url("/missing")), new AdSetting()));
        awaitLog("reportRedirectResult placementId=p1 offerId=o1 sourceType=3 originUrl=" + url("/missing"));
        awaitLog("code=404");
        assertEquals(url("/missing"), nextStarted().getDataString());

        // A server that never answers times out, so the click ends and opens the click URL.
        assertTrue(startClick(handler(offer(1, url("/slow")), new AdSetting())).await(40, TimeUnit.SECONDS));
        // The gate stays shut until tearDown, so the 40-second bound covers that timeout and the
        // latch fires before any response.
        idle();
        assertEquals(url("/slow"), nextStarted().getDataString());
    }

    @Test
    public void landingPageShowsResolvedUrlInWebView() throws Exception {
        // Click type 3 goes to the landing-page activity, with the macro replaced before the page
        // loads.
        clickAndWait(handler(offer(3, url("/lp?r={req_id}")), new AdSetting()));
        Intent intent = nextStarted();
        assertEquals(WebLandPageActivity.class.getName(), intent.getComponent().getClassName());

        WebLandPageActivity activity = Robolectric.buildActivity(WebLandPageActivity.class, intent).setup().get();
        // The activity's web view is expected as the first child of the content frame.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url("/lp?r=r1"), shadowOf(webView).getLastLoadedUrl());

        AdSetting landingPage = new AdSetting();
        // A landing-page type of 2 in the setting sends even a click type 0 to the same activity,
        // with the URL carried in a serializable LandingPageInfo extra.
        landingPage.setLandingPageType(2);
        clickAndWait(handler(offer(0, url("/lp")), landingPage));
        LandingPageInfo info = (LandingPageInfo) nextStarted().getSerializableExtra(WebLandPageActivity.EXTRA_LANDING_PAGE);
        assertEquals(url("/lp"), info.url);
    }

    @Test
    public void deepLinkOpensAppAndEndsClickOrFallsBackToUrl() throws Exception {
        install("com.deep", viewFilter("deep"));
        AdSetting typeOne = new AdSetting();
        typeOne.setDeepLinkType(1);
        OwnOffer offer = offer(2, url("/c"));
        offer.setDeepLinkUrl("deep://open?r={req_id}");

        // This phase makes no server request; requests stays empty until the type 2 click below.
        clickAndWait(handler(offer, typeOne));
        Intent app = nextStarted();
        assertEquals("deep://open?r=r1", app.getDataString());
        assertEquals("com.deep", app.getComponent().getPackageName());
        // Both events and the result=1 report are written from a background thread after the app
        // opens.
        awaitLog("EventTracker event=24");
        awaitLog("EventTracker event=23");
        awaitLog("reportDeepLinkResult placementId=p1 offerId=o1 sourceType=3 url=deep://open?r=r1 result=1");
        // Gives any late fallback time to start, so the null check shows none came.
        Thread.sleep(200);
        assertNull(nextStarted());

        AdSetting typeTwo = new AdSetting();
        typeTwo.setDeepLinkType(2);
        // Type 2 fetches the click URL first, so /c must answer.
        routes.put("/c", new String[]{"200", ""});
        offer.setClickType(1);
        clickAndWait(handler(offer, typeTwo));
        // Exactly one request: /c was fetched once, and the deep link still opened instead of the
        // browser.
        assertEquals(1, requests.size());
        assertEquals("deep://open?r=r1", nextStarted().getDataString());

        // No installed app takes this scheme, so the deep link fails, is reported with result=0,
        // and the click URL opens in its place.
        offer.setDeepLinkUrl("none://x");
        clickAndWait(handler(offer, typeOne));
        awaitLog("url=none://x result=0");
        assertEquals(url("/c"), nextStarted().getDataString());
    }

    @Test
    public void installedAppIsLaunchedAndMissingOneGoesOnToUrl() throws Exception {
        // A launcher entry makes com.installed count as installed and launchable.
        install("com.installed", launcher());
        OwnOffer offer = offer(2, url("/c"));
        offer.setPackageName("com.installed");

        clickAndWait(handler(offer, new AdSetting()));
        assertEquals("com.installed", nextStarted().getComponent().getPackageName());
        awaitLog("EventTracker event=25");
        // The launch ends the click, so the browser is not opened as well.
        assertNull(nextStarted());

        offer.setPackageName("com.missing");
        clickAndWait(handler(offer, new AdSetting()));
        // A missing package logs a different event and falls through to the click URL.
        awaitLog("EventTracker event=26");
        assertEquals(url("/c"), nextStarted().getDataString());
    }

    @Test
    public void clickWithNothingToOpenShowsToastAndFinishes() throws Exception {
        // Click type 2 with an empty URL and no deep link or package leaves nothing to start.
        clickAndWait(handler(offer(2, ""), new AdSetting()));
        assertEquals(app.getString(R.string.basead_click_fail), ShadowToast.getTextOfLatestToast());
        // onFinish still fires after the failure toast.
        assertEquals(List.of("start", "finish"), calls);
        assertNull(nextStarted());
    }

    @Test
    public void cancelledClickOpensNothingAndBusyClickIsDropped() throws Exception {
        ClickHandler handler = handler(offer(1, url("/slow")), new AdSetting());
        // The handler stays busy while its request waits on /slow.
        CountDownLatch done = startClick(handler);
        // This second click on the same handler is dropped and its callbacks never fire, so calls
        // holds one start and one finish.
        startClick(handler);
        // Cancelling before the gate opens means the response that then arrives starts nothing.
        handler.cancel();
        gate.countDown();
        assertTrue(done.await(10, TimeUnit.SECONDS));
        idle();
        assertEquals(List.of("start", "finish"), calls);
        assertNull(nextStarted());
    }

    @Test
    public void apkClickConfirmsDownloadsInstallsAndOpensAppOnceAdded() throws Exception {
        // /c redirects to an .apk URL whose body is the three bytes APK.
        routes.put("/c", new String[]{"302", url("/game.apk")});
        routes.put("/game.apk", new String[]{"200", "APK"});
        AdSetting confirm = new AdSetting();
        // Confirm type 1 makes the click start the confirm activity instead of downloading at
        // once.
        confirm.setApkConfirmType(1);
        AdxOffer offer = offer(new AdxOffer(), 4, url("/c"));
        offer.setTitle("Game");
        offer.setPackageName("com.game");

        clickAndWait(handler(offer, confirm));
        // Building the activity from the recorded intent shows the dialog, whose title is the
        // offer title.
        AlertDialog dialog = confirmDialog(nextStarted());
        assertEquals("Game", shadowOf(dialog).getTitle());
        // Accepting starts the download on a background thread.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The installer intent is started from that thread, hence the polling.
        Intent installer = awaitStarted();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The data URI points at the downloaded file, whose contents match the served body.
        assertEquals("APK", new String(Files.readAllBytes(new File(installer.getData().getPath()).toPath())));

        // Installed before the broadcast so a launch intent for com.game can resolve.
        install("com.game", launcher());
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.game"));
        app.sendBroadcast(added);
        idle();
        assertEquals("com.game", nextStarted().getComponent().getPackageName());
        // A second add broadcast starts nothing, so the app is opened only once.
        app.sendBroadcast(added);
        idle();
        assertNull(nextStarted());
    }

    @Test
    public void cancelledApkConfirmStartsNothingAndNonApkUrlOpensBrowser() throws Exception {
        AdSetting confirm = new AdSetting();
        confirm.setApkConfirmType(1);
        clickAndWait(handler(offer(4, url("/game.apk")), confirm));
        AlertDialog dialog = confirmDialog(nextStarted());
        // Declining ends the flow; the pause gives any stray download time to start before
        // checking that none did.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Thread.sleep(300);
        assertNull(nextStarted());

        routes.put("/page", new String[]{"200", "ok"});
        // With confirmation on, a URL serving a page rather than an APK yields a view of that URL
        // as the first started activity.
        clickAndWait(handler(offer(4, url("/page")), confirm));
        assertEquals(url("/page"), nextStarted().getDataString());
    }

    @Test
    public void source42FetchesClickInfoOrParsesClickIdAndCachesIt() throws Exception {
        // The info endpoint answers JSON with a click id and a destination link, and the
        // destination then redirects once.
        routes.put("/info", new String[]{"200", "{\"data\":{\"clickid\":\"cid9\",\"dstlink\":\"" + url("/dst") + "\"}}"});
        routes.put("/dst", new String[]{"302", url("/land")});
        routes.put("/land", new String[]{"200", "ok"});
        SourceOffer offer = offer(new SourceOffer(), 4, url("/info"));
        // Source id 42 makes the click URL be fetched as click info rather than followed.
        offer.setSourceId(42);

        clickAndWait(handler(offer, new AdSetting()));
        // The cache entry keeps the destination as clickUrl, the JSON click id, and the redirect
        // result as resultUrl.
        ClickCacheInfo info = AdCache.getInstance().get(3, "o1");
        assertEquals(url("/dst"), info.clickUrl);
        assertEquals("cid9", info.clickId);
        assertEquals(url("/land"), info.resultUrl);
        assertEquals(url("/land"), nextStarted().getDataString());

        routes.put("/c", new String[]{"302", url("/land?clickid=abc")});
        // Reuses the same SourceOffer, keeping source id 42, now with click type 2.
        offer = offer(offer, 2, url("/c"));
        // The unresolvable deep link fails first, so the click goes on to /c.
        offer.setDeepLinkUrl("none://x");
        clickAndWait(handler(offer, new AdSetting()));
        // Without click info, the click id comes from the clickid query parameter of the resolved
        // URL.
        assertEquals("abc", AdCache.getInstance().get(3, "o1").clickId);
        assertEquals(url("/land?clickid=abc"), nextStarted().getDataString());
    }

    @Test
    public void source42ClickInfoFailureReportsAndFallsBackToFinalUrl() throws Exception {
        SourceOffer offer = offer(new SourceOffer(), 4, url("/info"));
        offer.setSourceId(42);
        // The final URL is what opens when click info cannot be had.
        offer.setFinalUrl(url("/final"));
        // The report names the info URL as both origin and url.
        String report = "originUrl=" + url("/info") + " url=" + url("/info") + " code=";

        routes.put("/info", new String[]{"500", ""});
        clickAndWait(handler(offer, new AdSetting()));
        awaitLog(report + "500");
        assertEquals(url("/final"), nextStarted().getDataString());

        routes.put("/info", new String[]{"200", "not json"});
        clickAndWait(handler(offer, new AdSetting()));
        // A body that is not JSON is reported with an empty code followed by a message.
        awaitLog(report + " msg=");
        assertEquals(url("/final"), nextStarted().getDataString());
    }

    @Test
    public void dispatchClickTracksOwnOfferClickAndReportsExchangeEvent() throws Exception {
        OwnOffer own = offer(1, "");
        // The track URL's macro is replaced when it is requested.
        own.setClickTrackUrl(url("/track?r={req_id}"));
        ClickTrackInfo info = new ClickTrackInfo("r1", "x");
        info.clickId = "c7";

        ClickUtil.dispatchClick(1, own, info);
        awaitLog("EventTracker event=1 offerId=o1 requestId=r1 extraInfo=x");
        ClickUtil.dispatchClick(8, own, info);
        awaitLog("EventTracker event=8");
        // Waits for the tracking request, then 100 ms more so a second one would have arrived.
        for (int i = 0; i < 100 && requests.isEmpty(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(100);
        // Across events 1 and 8, the track URL is requested exactly once.
        assertEquals(List.of("/track?r=r1"), requests);

        // An ApiOffer's event goes to a different tracker, whose line also carries the click id.
        ClickUtil.dispatchClick(3, offer(new ApiOffer(), 1, ""), info);
        awaitLog("OfferEventTracker event=3 offerId=o1 requestId=r1 extraInfo=x clickId=c7");
    }

    @Test
    public void eventsAreAllowedByTheirSettingFlag() {
        OfferSetting setting = new OfferSetting();
        setting.setClickTrackFlag(1);
        // The click-track flag alone allows each of these event types.
        for (int type : new int[]{1, 2, 3, 4, 5, 8}) {
            assertTrue(ClickUtil.isAllowedForType(type, setting));
        }
        assertFalse(ClickUtil.isAllowedForType(9, setting));
        assertFalse(ClickUtil.isAllowedForType(23, setting));
        // The extra-track flag alone allows 9 but no longer 8.
        setting.setExtraTrackFlag(1);
        setting.setClickTrackFlag(0);
        assertTrue(ClickUtil.isAllowedForType(9, setting));
        assertFalse(ClickUtil.isAllowedForType(8, setting));
        // A default AdSetting allows none here, shown for type 1.
        assertFalse(ClickUtil.isAllowedForType(1, new AdSetting()));
    }

    @Test
    public void packageIsInstalledOnlyWhenPresent() {
        assertTrue(ClickUtil.isPackageInstalled(app, app.getPackageName()));
        assertFalse(ClickUtil.isPackageInstalled(app, "com.missing"));
        // Deleting the shadow entry makes even the app's own package report missing.
        shadowOf(app.getPackageManager()).deletePackage(app.getPackageName());
        assertFalse(ClickUtil.isPackageInstalled(app, app.getPackageName()));
        assertFalse(ClickUtil.isPackageInstalled(app, null));
        assertFalse(ClickUtil.isPackageInstalled(app, ""));
    }

    @Test
    public void clickCacheReturnsWhatWasPutUnderTheSamePair() {
        ClickCacheInfo info = new ClickCacheInfo("u", "", "");
        AdCache.getInstance().put(7, "k", info);
        assertSame(info, AdCache.getInstance().get(7, "k"));
        // Both parts of the key must match.
        assertNull(AdCache.getInstance().get(7, "other"));
        assertNull(AdCache.getInstance().get(8, "k"));
    }

    @Test
    public void savedResourceOpensAgainByUrl() throws Exception {
        // A resource saved under a URL reads back by that URL.
        assertTrue(ResourceHelper.saveResource(url("/a"), new ByteArrayInputStream("abc".getBytes())));
        try (InputStream in = ResourceHelper.openResource(url("/a"))) {
            assertEquals("abc", new String(in.readAllBytes()));
        }
        // A null URL or a null stream is refused with false.
        assertFalse(ResourceHelper.saveResource(null, new ByteArrayInputStream(new byte[1])));
        assertFalse(ResourceHelper.saveResource(url("/a"), null));
    }

    @Test
    public void loadResourceCachesMissingFilesOrNamesTheFailedUrl() throws Exception {
        routes.put("/r1", new String[]{"200", "one"});
        routes.put("/r2", new String[]{"200", "two"});
        OwnOffer offer = offer(1, "");
        offer.setResourceUrls(List.of(url("/r1"), url("/r2")));
        ResourceLoader.LoadListener listener = new ResourceLoader.LoadListener() {
            @Override
            public void onSuccess() {
                calls.add("success");
            }

            @Override
            public void onFailed(String msg) {
                calls.add(msg);
            }
        };

        // The offer is not eligible until every listed URL is stored.
        assertFalse(ResourceHelper.checkEligibility(offer, new AdSetting()));
        ResourceHelper.loadResource("ad", offer, new AdSetting(), listener);
        // Listener results are polled while idling the main looper, so posted callbacks can run.
        awaitMain(calls);
        assertEquals(List.of("success"), calls);
        assertTrue(ResourceHelper.checkEligibility(offer, new AdSetting()));

        calls.clear();
        offer.setResourceUrls(List.of(url("/r1"), url("/r3")));
        ResourceHelper.loadResource("ad", offer, new AdSetting(), listener);
        awaitMain(calls);
        // /r3 has no route, so its 404 fails the load and the message is that URL.
        assertEquals(List.of(url("/r3")), calls);
        // One missing resource makes the offer ineligible again.
        assertFalse(ResourceHelper.checkEligibility(offer, new AdSetting()));
    }
}
