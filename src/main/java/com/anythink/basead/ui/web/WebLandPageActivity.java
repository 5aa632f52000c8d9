package com.anythink.basead.ui.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.anythink.basead.entity.LandingPageInfo;

/**
 * The in-app landing page: a WebView that loads the clicked URL and follows its links itself.
 */
public class WebLandPageActivity extends Activity {

    /**
     * Key of the LandingPageInfo extra that onCreate reads back.
     */
    public final static String EXTRA_LANDING_PAGE = "landing_page";

    public static void start(Context context, LandingPageInfo info) {
        Intent intent = new Intent(context, WebLandPageActivity.class);
        intent.putExtra(EXTRA_LANDING_PAGE, info);
        // NEW_TASK lets start work from the application context or any other non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra must be present. A missing info throws at info.url.
        LandingPageInfo info = (LandingPageInfo) getIntent().getSerializableExtra(EXTRA_LANDING_PAGE);
        WebView webView = new WebView(this);
        // A WebViewClient keeps the links the page follows inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(info.url);
    }
}
