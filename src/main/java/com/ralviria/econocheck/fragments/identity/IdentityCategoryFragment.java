/*
 * Loads one URL, set with setIdentityURL before the view is created, into a WebView with scripts,
 * DOM storage and zoom enabled, and passes the user credential headers from EconocheckAPI to that
 * load. While a page loads, the client shows a progress bar and disables the WebView. It keeps
 * http and https links inside the WebView, turns maps.google.com query links into geo URIs for a
 * maps app, and hands any other scheme to whatever app can handle it. If no app handles a link, a
 * toast says so.
 */
package com.ralviria.econocheck.fragments.identity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ralviria.api.EconocheckAPI;
import com.ralviria.econocheck.R;
import com.ralviria.econocheck.view.ECCApplication;
import com.gartefen.util.RSIntentUtil;

public class IdentityCategoryFragment extends Fragment {

    private String _url;
    public void setIdentityURL(String url) { _url = url; }

    private ProgressBar mProgressView;
    private WebView mWebview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.identity_category_view, container, false);

        mProgressView = (ProgressBar)view.findViewById(R.id.web_view_loading);
        mWebview = (WebView)view.findViewById(R.id.webViewGeneric);
        mWebview.setWebViewClient(new WebViewClient());
        WebSettings webSettings = mWebview.getSettings();

        //Enable the following:
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Together with the wide viewport, this lets a page keep its own layout width and start
        // zoomed out to fit the screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // Pinch zoom stays on, but the on-screen zoom buttons are hidden.
        webSettings.setDisplayZoomControls(false);

        // This client replaces the plain one set above, so it decides how every page load and link
        // is handled.
        mWebview.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url) {
                showProgress(false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showProgress(true);
            }

            // A load error only shows its description as a toast.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(ECCApplication.getAppContext(), description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if(url.contains("maps.google.com")) {

                    String mapQuery = url.replace("http://maps.google.com?q=", "geo:0,0?q=");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapQuery));
                    if (!RSIntentUtil.startIfHandled(getActivity(), intent)) {
                        Toast.makeText(ECCApplication.getAppContext(), "No app can open this link", Toast.LENGTH_SHORT).show();
                    }

                    // Returning true stops the WebView from loading the link itself, whether or
                    // not an app opened it.
                    return true;

                } else {

                    //Determine if to load within the webView or a new activity
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        // Returning false lets the WebView load web links in place.
                        return false;
                    }

                    // Otherwise allow the OS to handle it
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (!RSIntentUtil.startIfHandled(getActivity(), intent)) {
                        Toast.makeText(ECCApplication.getAppContext(), "No app can open this link", Toast.LENGTH_SHORT).show();
                    }

                    return true;
                }

            }

        });

        /*
        * Generate the Authenticated Credential Headers using the Econocheck API
        * */

        mWebview.loadUrl(_url, EconocheckAPI.getInstance().generateUserCredentials());

        return view;
    }

    /**
     * The client calls this on page start and finish. It blocks taps on the page while a load runs
     * and shows the spinner only during that time.
     */
    public void showProgress(final boolean show) {

        mWebview.setClickable(!show);
        mWebview.setEnabled(!show);

        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
