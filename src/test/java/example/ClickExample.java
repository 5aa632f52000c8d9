/*
 * Runs one click from an own offer through ClickHandler.click under Robolectric, then prints what
 * was started and which callbacks fired, without asserting on the outcome. The system properties
 * click.url and click.type pick the offer; when unset, a market link with type 2 is used.
 */
package example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.anythink.basead.click.ClickHandler;
import com.anythink.core.common.base.SdkContext;
import com.anythink.core.common.model.AdRequestInfo;
import com.anythink.core.common.model.OfferSetting;
import com.anythink.core.common.model.OwnOffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A host app's click, run under Robolectric: -Dclick.url and -Dclick.type choose the offer.
 */
@RunWith(RobolectricTestRunner.class)
public class ClickExample {

    @Test
    public void click() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkContext.getInstance().setContext(app);

        AdRequestInfo request = new AdRequestInfo();
        request.requestId = "req-1";
        request.placementId = "placement-1";
        // An OfferSetting with its defaults serves as the request's setting.
        request.setting = new OfferSetting();
        OwnOffer offer = new OwnOffer();
        offer.setOfferId("offer-1");
        offer.setClickUrl(System.getProperty("click.url", "market://details?id=com.example"));
        // A click.type that is not an integer throws NumberFormatException before any click.
        offer.setClickType(Integer.parseInt(System.getProperty("click.type", "2")));

        final List<String> callbacks = new CopyOnWriteArrayList<>();
        final CountDownLatch finished = new CountDownLatch(1);
        new ClickHandler(app, request, offer).click(new ClickHandler.ClickCallback() {
            @Override
            public void onStart() {
                callbacks.add("onStart");
            }

            @Override
            public void onFinish() {
                callbacks.add("onFinish");
                finished.countDown();
            }
        });
        // Only the finish callback is required, and 30 seconds leaves room for network redirects.
        assertTrue(finished.await(30, TimeUnit.SECONDS));
        // Runs tasks posted to the main thread so any activity they start is recorded.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        // Prints nothing when no activity started; a started intent without a component prints
        // null in that place.
        System.out.println("started: " + (started == null ? "nothing" : started.getAction() + " " + started.getDataString() + " " + started.getComponent()));
        System.out.println("callbacks: " + callbacks);
    }
}
