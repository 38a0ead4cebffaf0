/*
 * Shows a web page inside the app for the URL in the "webURL" extra, under a toolbar titled from
 * "pageTitle". onCreate sets up a WebView and a client that shows and hides the loading bar
 * through showProgress as pages load. The client also hands map links and non-web schemes to other
 * apps. The options menu can open baseURL outside the app; openChrome and refresh both start from
 * baseURL, not from the page currently shown.
 */
package com.gartefen.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.gartefen.R;
import com.gartefen.util.RSIntentUtil;

public class RSNotificationLinkActivity extends RSBaseActivity {

    public static final String INTENT_WEB_URL = "webURL";
    public static final String INTENT_WEB_PAGE_TITLE = "pageTitle";

    private static final int MENU_EXTERNAL = Menu.FIRST;

    private static final int MENU_REFRESH = Menu.FIRST + 1;

    private String baseURL;

    private WebView mWebview;

    private ProgressBar mProgressView;

    /**
     * Set when the hardware menu key is pressed and read once by onPrepareOptionsMenu.
     */
    private Boolean isHardware = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // remember that the menu was opened with the hardware menu key
        if (keyCode == KeyEvent.KEYCODE_MENU){
            isHardware = true;

            // The key event is consumed here, so the default menu key handling does not run.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt on each prepare: empty just after a hardware menu key press, which
        // also resets the flag, and with the two items otherwise.
        menu.clear();

        if (isHardware) {
            isHardware = false;
        } else {
            // toolbar menu
            menu.add(0, MENU_EXTERNAL, 0, R.string.menu_item_chrome);
            menu.add(0, MENU_REFRESH, 0, R.string.menu_item_refresh);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The base class sees the item first; every branch below then returns false.
        super.onOptionsItemSelected(item);

        switch (item.getItemId())
        {
            case MENU_EXTERNAL:
                this.openChrome();
                return false;
            case MENU_REFRESH:
                // do nothing
                return false;
        }

        return false;
    }

    public void openChrome() {
        // Opens baseURL, not the page now shown, in whichever app handles ACTION_VIEW for it.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(baseURL));
        startActivity(browserIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rs_activity_link);

        // get intent
        Intent intent = getIntent();
        // baseURL is loaded at the end of onCreate and reused by the menu and refresh.
        baseURL = intent.getStringExtra(INTENT_WEB_URL);

        String pageTitle = intent.getStringExtra(INTENT_WEB_PAGE_TITLE);

        setupToolbar(pageTitle);

        mProgressView = (ProgressBar) findViewById(R.id.web_view_loading);
        // Tinting is best effort; a failure keeps the default progress bar.
        try {
            mProgressView.getIndeterminateDrawable().setColorFilter(
                    RSApplication.getPrimaryColorStd(),
                    PorterDuff.Mode.SRC_ATOP);
        }
        catch (Exception ex) {
            // do nothing..
        }

        mWebview = (WebView) findViewById(R.id.webView);
        mWebview.setWebViewClient(new WebViewClient());

        WebSettings webSettings = mWebview.getSettings();
        // JavaScript, DOM storage and script-opened windows are allowed; pinch zoom works with the
        // on-screen zoom buttons hidden, and pages are fitted to the screen width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDisplayZoomControls(false);

        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Each page load toggles the bar: shown when it starts, hidden when it finishes.
                showProgress(false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showProgress(true);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A load error only shows a short toast with its description; the WebView is left
                // as it is.
                Toast.makeText(RSApplication.getInstance(), description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning true stops the WebView from loading the URL itself; only http and
                // https links without the maps host are left to it.
                boolean handled = true;

                // check to see if maps is referenced in the URL
                if (url.contains("maps.google.com")) {
                    String map = url.replace("http://maps.google.com?q=", "geo:0,0?q=");

                    Intent shareIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(map));
                    RSIntentUtil.startIfHandled(RSNotificationLinkActivity.this, shareIntent);
                } else if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                    RSIntentUtil.startIfHandled(RSNotificationLinkActivity.this, shareIntent);
                } else {
                    handled = false;
                }


                return handled;
            }
        });

        // load the URL
        mWebview.loadUrl(baseURL);

        // Keep the soft keyboard hidden whenever this window gains focus.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Reloads baseURL from the start, not the current page.
     */
    public void refresh() {
        // load the URL
        mWebview.loadUrl(baseURL);
    }

    public void showProgress(final boolean show) {

        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // While a page loads, the WebView is neither clickable nor enabled.
        mWebview.setClickable(!show);
        mWebview.setEnabled(!show);

        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        // The bar fades to full or zero alpha over the system's short animation time, and its
        // visibility is set again when the fade ends.
        mProgressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

}
