/*
 * Shows one web page whose URL and toolbar title come from the INTENT_WEB_URL and
 * INTENT_WEB_PAGE_TITLE extras. onCreate configures the WebView and installs a client that calls
 * showProgress around each page load. The same client hands map links and URLs that are not http
 * or https to other apps through ACTION_VIEW intents. Back, from the device key or the toolbar
 * arrow, finishes the activity with a slide transition.
 */
package com.ralviria.econocheck.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ralviria.econocheck.R;
import com.gartefen.util.RSIntentUtil;

public class WebViewActivity extends AppCompatActivity {

    /**
     * Extra keys that callers put on the starting intent.
     */
    public static final String INTENT_WEB_URL = "webURL";
    public static final String INTENT_WEB_PAGE_TITLE = "pageTitle";

    private WebView mWebview ;
    private ProgressBar mProgressView;
    /**
     * Read from the INTENT_WEB_URL extra and loaded once at the end of onCreate.
     */
    private String baseURL;

    @Override
    public void onBackPressed() {
        // super finishes the activity; the override then swaps in the slide animation. The
        // toolbar's navigation click calls this method, so both exits share that transition.
        super.onBackPressed();
        this.overridePendingTransition(R.anim.push_out_right, R.anim.pull_in_right);
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {

        super.onCreate( savedInstanceState );
        setContentView(R.layout.activity_web_view);

        Intent startIntent = getIntent();
        baseURL = startIntent.getStringExtra(INTENT_WEB_URL);
        String title = startIntent.getStringExtra(INTENT_WEB_PAGE_TITLE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            this.setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        this.setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.advertisement_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setTitle(title);

        mProgressView = (ProgressBar)findViewById(R.id.web_view_loading);

        mWebview  = (WebView)findViewById(R.id.webViewGeneric);
        mWebview .setWebViewClient(new WebViewClient());
        WebSettings webSettings = mWebview.getSettings();
        // JavaScript, DOM storage and script-opened windows are enabled for pages that rely on
        // scripts.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Wide viewport plus overview mode lays the page out at its declared width and zooms it
        // out to fit the screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // Pinch zoom stays active through the built-in controls while their on-screen buttons are
        // hidden.
        webSettings.setDisplayZoomControls(false);

        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                showProgress(false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showProgress(true);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(ECCApplication.getAppContext(), description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean isExternalLink = false;

                if (url.contains("maps.google.com")) {
                    url = url.replace("http://maps.google.com?q=", "geo:0,0?q=");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (!RSIntentUtil.startIfHandled(WebViewActivity.this, intent)) {
                        Toast.makeText(ECCApplication.getAppContext(), "No app can open this link", Toast.LENGTH_SHORT).show();
                    }
                    isExternalLink = true;
                }
                else if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (!RSIntentUtil.startIfHandled(WebViewActivity.this, intent)) {
                        Toast.makeText(ECCApplication.getAppContext(), "No app can open this link", Toast.LENGTH_SHORT).show();
                    }
                    isExternalLink = true;
                }
                // Returning true tells the WebView the URL was handled, so it is not loaded here.
                // Returning false lets ordinary http and https pages load inside the view.
                return isExternalLink;
            }
        });

        mWebview.loadUrl(baseURL);

        // Make sure keyboard is not shown / only slide in when needed
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Called with true from onPageStarted and false from onPageFinished. The WebView cannot be
     * clicked while the spinner is shown.
     */
    public void showProgress(final boolean show) {
        // Fade the progress spinner in or out and block the web view while loading.
         int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        mWebview.setClickable(!show);
        mWebview.setEnabled(!show);
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Reapplies the final visibility once the fade ends, so the spinner settles in the
                // right state.
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

}
