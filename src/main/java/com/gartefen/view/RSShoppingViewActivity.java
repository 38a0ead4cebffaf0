/*
 * Shows the web page of the coupon passed in the "coupon" intent extra inside an embedded web
 * view, with back and forward buttons and a bottom sheet that lists other coupons for the same
 * store. onCreate wires the web view client, the navigation buttons, the bottom sheet and the
 * coupon list adapter. loadSavings opens the sheet and asks GarteFenAPI for the store's coupons,
 * and the reply comes back through RSResponseCoupon to onCouponForStoreCallback or
 * onAPIErrorCallback. The adapter is handed this activity, and reloadCoupon swaps the current
 * coupon and loads its page. Back presses close the sheet first, then walk web history, then leave
 * the screen.
 */
package com.gartefen.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.gartefen.R;
import com.gartefen.adapters.RSAdapter;
import com.gartefen.api.RSBitmapCache;
import com.gartefen.api.RSNetworkImageView;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSCoupon;
import com.gartefen.api.model.RSStackedView;
import com.gartefen.api.response.RSResponseCoupon;
import com.gartefen.api.response.RSResponseCouponI;
import com.gartefen.util.RSNestedWebView;

public class RSShoppingViewActivity extends RSBaseActivity implements RSResponseCouponI {

    private RSNestedWebView mWebview;
    private ProgressBar mProgressView;
    private RecyclerView mListView;
    private ProgressBar couponLoading;

    private AppCompatImageButton backbutton;
    private AppCompatImageButton forwardButton;

    private FrameLayout modalDialog;
    private LinearLayout bottomSheet;
    private BottomSheetBehavior bottomSheetBehavior;

    private RSCoupon coupon;

    /**
     * When true, back presses skip web history and close the screen directly; set by
     * faceBackPress.
     */
    private Boolean forceBack = false;
    // api vars
    private GarteFenAPI api;
    private RSResponseCoupon callback;
    // Image Loading
    private ImageLoader imageLoader;

    // adapter vars
    private RSAdapter adapter;

    @Override
    public void onBackPressed(){
        // Order matters: an expanded sheet is closed first, so a back press never navigates the
        // page or leaves while the list covers it.
        if(bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED){
            hideSavings(null);
        }else{
            if (mWebview.canGoBack() && !forceBack) {
                mWebview.goBack();
            } else {
                super.onBackPressed();
                // Called after super.onBackPressed so this slide-out animation replaces the
                // default one for the finishing screen.
                overridePendingTransition(R.anim.push_out_right, R.anim.pull_in_right);

            }
        }
    }

    /**
     * Sets forceBack before delegating, so the web-history branch is skipped and the screen closes
     * even when the page has history; if the sheet is expanded, only the sheet is hidden.
     * forceBack is private and nothing here sets it back to false, so later back presses also skip
     * history.
     */
    public void faceBackPress(){
        forceBack = true;
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rsshopping_view);
        //Load Coupon out of intent
        coupon = getIntent().getParcelableExtra("coupon");
        setupToolbar(coupon.storeName);
        RSBitmapCache imageCache = new RSBitmapCache();
        // The loader shares the API's request queue and uses its own bitmap cache; it only serves
        // the top-of-wallet logo below.
        imageLoader = new ImageLoader(GarteFenAPI.getInstance().getRequestQueue(), imageCache);



        mProgressView = (ProgressBar) findViewById(R.id.couponLoadingBar);
        // Tinting is wrapped so that any exception from either drawable is ignored and the bar
        // keeps its default colors.
        try {
            mProgressView.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.action_color_shopping), PorterDuff.Mode.MULTIPLY);
            mProgressView.getProgressDrawable().setColorFilter(getResources().getColor(R.color.action_color_shopping), PorterDuff.Mode.MULTIPLY);
        } catch (Exception exception) {

        }

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        if (fab != null)
            fab.setVisibility(View.GONE);


        mWebview = (RSNestedWebView) findViewById(R.id.webViewGeneric);
        mWebview.setWebViewClient(new WebViewClient());
        WebSettings webSettings = mWebview.getSettings();
        // JavaScript, DOM storage and script-opened windows are enabled so store pages can run
        // their scripts inside the view.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        webSettings.setDisplayZoomControls(false);

        mWebview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // After each page load the spinner is hidden and both arrow buttons are re-synced
                // with the web history: action color and enabled when that direction is possible,
                // separator color and disabled otherwise.
                showProgress(false);
                if (mWebview.canGoForward()) {
                    forwardButton.setColorFilter(getResources().getColor(R.color.action_color_shopping));
                } else {
                    forwardButton.setColorFilter(getResources().getColor(R.color.seperator));
                }
                forwardButton.setEnabled(mWebview.canGoForward());

                if (mWebview.canGoBack()) {
                    backbutton.setColorFilter(getResources().getColor(R.color.action_color_shopping));
                } else {
                    backbutton.setColorFilter(getResources().getColor(R.color.seperator));
                }
                backbutton.setEnabled(mWebview.canGoBack());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showProgress(true);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The error description is shown as a short toast using the application context,
                // and the page is left as the web view rendered it.
                Toast.makeText(RSApplication.getInstance(), description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the web view load http and https links itself; any other
                // scheme, such as mailto: or tel:, is handed to the system as an ACTION_VIEW
                // intent.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }

                // Otherwise allow the OS to handle it
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // If no app can handle the link, the exception is swallowed and nothing
                    // happens.
                    startActivity(intent);
                } catch (Exception exception) {
                }
                // True tells the web view not to load the non-web URL itself.
                return true;

            }

        });


        // The page loads asynchronously, so the client callbacks that read backbutton and
        // forwardButton run after onCreate has assigned them below.
        mWebview.loadUrl(coupon.couponOnlineURL);
        backbutton = (AppCompatImageButton) findViewById(R.id.backButton);
        backbutton.setImageTintMode(PorterDuff.Mode.SRC_ATOP);

        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard makes a tap a no-op when there is no history, on top of the enabled
                // state set in onPageFinished.
                if (mWebview.canGoBack())
                    mWebview.goBack();
            }
        });

        forwardButton = (AppCompatImageButton) findViewById(R.id.forwardButton);
        forwardButton.setImageTintMode(PorterDuff.Mode.SRC_ATOP);

        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebview.canGoForward())
                    mWebview.goForward();
            }
        });

        // Both arrows start greyed and disabled until the first onPageFinished reflects the real
        // history.
        forwardButton.setEnabled(false);
        forwardButton.setColorFilter(getResources().getColor(R.color.seperator));
        backbutton.setEnabled(false);
        backbutton.setColorFilter(getResources().getColor(R.color.seperator));

        //Set up saving button
        modalDialog = (FrameLayout) findViewById(R.id.modal_dialog);

        bottomSheet = (LinearLayout) findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // Hideable must be set so the sheet can take STATE_HIDDEN, used at startup and by
        // hideSavings.
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if(newState == BottomSheetBehavior.STATE_DRAGGING){
                    // Any drag snaps the sheet back to expanded, so the user cannot drag it
                    // closed; it closes only through hideSavings.
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }else if(newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN){
                    // Collapsed or hidden removes the dim overlay; every other state, such as
                    // expanded or settling, shows it.
                    modalDialog.setVisibility(View.GONE);
                }else{
                    modalDialog.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        AppCompatImageButton priceButton = (AppCompatImageButton) findViewById(R.id.priceButton);
        priceButton.setColorFilter(getResources().getColor(R.color.action_color_shopping));
        priceButton.setImageTintMode(PorterDuff.Mode.SRC_ATOP);


        AppCompatButton priceLabel = (AppCompatButton) findViewById(R.id.priceLabel);
        priceLabel.setTextColor(getResources().getColor(R.color.action_color_shopping));

        TextView topOfWalletLabel = (TextView)findViewById(R.id.topOfWalletLabel);
        RSNetworkImageView topOfWalletImage = (RSNetworkImageView) findViewById(R.id.topOfWalletImage);
        // Logo and top-of-wallet text come from the current affiliate; local stores use
        // topOfWalletLocal in place of topOfWallet.
        String applicationLogoURL = RSApplication.getInstance().getCurrentAffiliate().applicationLogo;
        String applicationTopOfWallet = RSApplication.getInstance().getCurrentAffiliate().topOfWallet;

        if(coupon.isStoreLocal){
            applicationTopOfWallet = RSApplication.getInstance().getCurrentAffiliate().topOfWalletLocal;
        }
        // A null or empty logo URL hides the image rather than loading nothing into it; the label
        // below follows the same rule.
        if(applicationLogoURL != null && !applicationLogoURL.isEmpty()){
            topOfWalletImage.setVisibility(View.VISIBLE);
            topOfWalletImage.setImageUrl(applicationLogoURL, imageLoader);
        }else{
            topOfWalletImage.setVisibility(View.GONE);
        }

        if(applicationTopOfWallet != null && !applicationTopOfWallet.isEmpty()){
            topOfWalletLabel.setVisibility(View.VISIBLE);
            topOfWalletLabel.setText(applicationTopOfWallet);
        }else{
            topOfWalletLabel.setVisibility(View.GONE);
        }
        couponLoading = (ProgressBar) findViewById(R.id.coupon_loading);
        try {
            couponLoading.getIndeterminateDrawable().setColorFilter(RSApplication.getPrimaryColorStd(), PorterDuff.Mode.SRC_ATOP);
        } catch (Exception exception) {

        }
        // Setup the listener to handle the callbacks from the api
        callback = new RSResponseCoupon(this);
        // Setup the api instance
        api = GarteFenAPI.getInstance();

        // setup the adapter
        adapter = new RSAdapter(this);
        adapter.setIsShopping(true);
        // The adapter runs in shopping mode and keeps a reference to this activity.
        adapter.setShoppingView(this);
        mListView = (RecyclerView) findViewById(R.id.availableCoupons);

        mListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mListView.setItemAnimator(new DefaultItemAnimator());
        mListView.setAdapter(adapter);
        mListView.setNestedScrollingEnabled(true);
        mListView.setHasFixedSize(false);

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    /**
     * Replaces the coupon so that a later loadSavings queries the new coupon's storeId; web
     * history is kept, so back returns to the previous page.
     */
    public void reloadCoupon(RSCoupon coupon){
        this.coupon = coupon;
        mWebview.loadUrl(coupon.couponOnlineURL);
    }

    /**
     * Expands the sheet, which shows the overlay through the sheet callback, then requests the
     * current store's coupons; the spinner stays up until onCouponForStoreCallback or
     * onAPIErrorCallback hides it. The View parameter is not read.
     */
    public void loadSavings(View view){
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        couponLoading.setVisibility(View.VISIBLE);
        api.getStoreCoupons(coupon.storeId, callback);
        couponLoading.setVisibility(View.VISIBLE);
    }

    public void hideSavings(View view){
        // Hiding the sheet triggers onStateChanged with STATE_HIDDEN, which removes the overlay.
        // onBackPressed calls this with null.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    public void showProgress(boolean show) {
        // While a page loads the web view is made non-clickable and disabled, and the spinner
        // shows; false reverses all three.
        mWebview.setClickable(!show);
        mWebview.setEnabled(!show);
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // now we get all of our callbacks in this big ugly function

    @Override
    public void onCouponsCallback(RSStackedView coupons) {

    }

    /**
     * These interface callbacks have empty bodies; this screen only requests store coupons.
     */
    @Override
    public void onCouponDetailCallback(RSCoupon coupon) {

    }

    @Override
    public void onShareURLCallback(String shareURL) {

    }

    @Override
    public void onAddCouponCallback(Boolean success) {

    }

    /**
     * when we get a coupon callback from the api
     *
     * @param coupons     the coupons we got back
     */
    @Override
    public void onCouponForStoreCallback(RSStackedView coupons) {
        couponLoading.setVisibility(View.GONE);
        // An empty result clears the list, for example when the store of a reloaded coupon has no
        // coupons, so old rows do not remain.
        if(coupons.coupons.size() == 0){
            adapter.clearClean();
        }else{
            adapter.processMobileView(coupons);
        }
    }

    @Override
    public void onAPIErrorCallback(String error) {
        // The spinner is hidden and the message is shown as a toast; the list keeps whatever it
        // held before.
        couponLoading.setVisibility(View.GONE);
        Toast.makeText(RSApplication.getInstance(), error, Toast.LENGTH_SHORT).show();
    }
}
