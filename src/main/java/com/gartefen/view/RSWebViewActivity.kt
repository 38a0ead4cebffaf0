/*
 * Shows one web page whose address and toolbar title come from the intent extras named by
 * INTENT_WEB_URL and INTENT_WEB_PAGE_TITLE. onCreate reads the extras, styles a progress bar, and
 * configures the WebView with JavaScript, DOM storage and pinch zoom. It then installs a client
 * that shows the bar from page start to page finish, toasts load errors, and hands non-web links
 * to other apps, before loading the address.
 */
package com.gartefen.view

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast

import com.gartefen.R

class RSWebViewActivity : RSBaseActivity() {

    private var mProgressView: ProgressBar? = null
    private var mWebView: WebView? = null
    private var baseURL: String? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.rs_activity_web_view)

        val i = intent
        baseURL = i.getStringExtra(INTENT_WEB_URL)
        val title = i.getStringExtra(INTENT_WEB_PAGE_TITLE)

        setupToolbar(title)

        mProgressView = findViewById<View>(R.id.web_view_loading) as ProgressBar
        // Styling errors, such as a missing drawable, are ignored so the page still loads; a
        // scaleY of 2.5 makes the bar two and a half times as tall.
        try {
            mProgressView!!.indeterminateDrawable
                    .setColorFilter(RSApplication.getActionColor(), PorterDuff.Mode.MULTIPLY)
            mProgressView!!.progressDrawable
                    .setColorFilter(RSApplication.getPrimaryColorStd(), PorterDuff.Mode.MULTIPLY)

            mProgressView!!.scaleY = 2.5f
        } catch (e: Exception) {
            // ignore
        }

        mWebView = findViewById<View>(R.id.webViewGeneric) as WebView
        mWebView!!.webViewClient = WebViewClient()
        val webSettings: WebSettings = mWebView!!.settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        webSettings.displayZoomControls = false

        mWebView!!.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)

                mProgressView!!.visibility = View.GONE
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)

                mProgressView!!.visibility = View.VISIBLE
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)

                // The application context is used for the toast; the description is null when the
                // error is null.
                Toast.makeText(RSApplication.getInstance(), error?.description, Toast.LENGTH_SHORT).show()
            }

            // Links whose scheme is not http or https, such as tel: or mailto:, are handed to
            // other apps. If no app can take the intent, returning false lets the WebView load it.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val url = request!!.url
                var override = false
                // The comparison is case-sensitive, and a link with no scheme also fails both
                // checks, so it too is tried as an intent.
                if (url.scheme != "http" && url.scheme != "https") {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, url)

                        this@RSWebViewActivity.startActivity(intent)
                        override = true
                    } catch (e: Exception) {
                        // nothing to do here
                    }

                }
                // A false result lets the WebView load the link itself, which is what happens to
                // every http or https link.
                return override
            }
        }

        mWebView!!.loadUrl(baseURL)

        // The soft keyboard starts hidden even if the page focuses an input field.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    companion object {
        const val INTENT_WEB_URL = "webURL"
        const val INTENT_WEB_PAGE_TITLE = "pageTitle"
    }
}
