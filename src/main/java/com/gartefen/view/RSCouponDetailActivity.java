/*
 * Shows one coupon passed in the launching intent and lets the user favorite, share, print, shop
 * online or redeem it, or jump to the store's screens. onCreate reads the "coupon" and "store"
 * extras, fills the views, hides those whose coupon fields are empty, and then starts image loads
 * and a store-location request. A shared counter, loadCount, tracks pending async work. Image
 * loads, the location request, favorite toggles and share requests each add one, and their
 * callbacks or an API error remove one. The progress bar stays visible whenever the count is not
 * zero. Results come back through the four response interfaces this class implements, using
 * callback objects built around this activity.
 */
package com.gartefen.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.gartefen.R;
import com.gartefen.adapters.RSAdapter;
import com.gartefen.api.RSBitmapCache;
import com.gartefen.api.RSNetworkImageView;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSCoupon;
import com.gartefen.api.model.RSLocation;
import com.gartefen.api.model.RSShare;
import com.gartefen.api.model.RSStackedView;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.response.RSResponseFavorite;
import com.gartefen.api.response.RSResponseFavoriteI;
import com.gartefen.api.response.RSResponseImage;
import com.gartefen.api.response.RSResponseImageI;
import com.gartefen.api.response.RSResponseLocation;
import com.gartefen.api.response.RSResponseLocationI;
import com.gartefen.api.response.RSResponseShare;
import com.gartefen.api.response.RSResponseShareI;
import com.gartefen.util.photoview.PhotoView;

import java.util.ArrayList;

/**
 * Implements the favorite, share, image and location response interfaces, so each RSResponse*
 * object built with this activity routes its result to the matching callback method further down.
 */
public class RSCouponDetailActivity extends RSBaseActivity implements RSResponseFavoriteI, RSResponseShareI, RSResponseImageI, RSResponseLocationI {

    /**
     * Callback objects wrap this activity; each API call below is given one of them so the result
     * reaches this screen.
     */
    RSResponseFavorite callback;
    private RSResponseImage callbackImage;
    RSResponseLocation callbackLocation;
    RSResponseShare callbackShare;
    private ImageLoader imageLoader;

    private ScrollView scrollView;
    private LinearLayout isSaleContainer;
    private LinearLayout isOnlineContainer;
    private LinearLayout nearbyLocationContainer;
    private LinearLayout couponFunctionContainer;
    private LinearLayout couponPrintContainer;
    private LinearLayout couponFavoriteContainer;
    private LinearLayout couponShareContainer;
    private FrameLayout onlineCodeContainer;
    private RecyclerView nearbyLocations;
    private FrameLayout redeemCodeContainer;
    private FrameLayout shopOnlineContainer;
    private FrameLayout storeMoreContainer;
    private TextView onlineCodeLabel;
    private FrameLayout joinRewardProgramContainer;
    private TextView nearbyLocationLabel;
    private ImageView barcodeImage;
    private ImageView favoriteButton;
    private RSCoupon coupon;
    private LinearLayout topOfWalletContainer;
    private TextView topOfWalletLabel;
    private RSNetworkImageView topOfWalletImage;
    private LinearLayout couponContainer;
    private PhotoView couponImage;
    private TextView couponTitle;
    private TextView couponExpiration;
    private TextView storeMoreLabel;
    private TextView redeemCodeLabel;
    private TextView joinRewardProgramLabel;
    private TextView couponLimitation;
    private AppCompatButton shopOnlineButton;
    private RSStore parentStore;
    private RSAdapter adapter;
    /**
     * Handed to the nearby-locations adapter as the name of the screen that owns it.
     */
    private static final String PARENT_ACTIVITY = "com.gartefen.view.RSCouponDetailActivity";
    private WebView mWebview;
    /**
     * Set only by shareCouponFacebook and read in onShareCallback, where it chooses between the
     * Facebook share dialog and a plain text send intent.
     */
    private boolean shareIsFromFacebook = false;

    private ProgressBar loadingbar;
    /**
     * Number of async operations still outstanding; the loading bar is shown while it is not zero.
     */
    private int loadCount=0;

    /**
     * Call right after starting an async operation. Each call must be matched by one
     * removeFromLoadCount in that operation's callback, or the bar never hides.
     */
    private void addToLoadCount() {
        loadCount++;
        checkLoadCount();
    }

    /**
     * Counterpart of addToLoadCount, called from the callbacks once a result or error arrives.
     */
    private void removeFromLoadCount() {
        loadCount--;
        checkLoadCount();
    }

    /**
     * Only an exact zero hides the bar; any other value, including a negative one, shows it.
     */
    private void checkLoadCount() {
        if (loadCount==0) {
            loadingbar.setVisibility(View.GONE);
        } else {
            loadingbar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RSBitmapCache imageCache = new RSBitmapCache();
        // Images for this screen go through the app's one Volley queue, backed by an RSBitmapCache.
        imageLoader = new ImageLoader(GarteFenAPI.getInstance().getRequestQueue(), imageCache);

        // Both callbacks must exist before setImageUrl and getStoreLocations are called further
        // down, since those calls hand them over.
        callbackImage = new RSResponseImage(this);
        callbackLocation = new RSResponseLocation(this);

        setContentView(R.layout.rs_activity_coupon_detail);

        Intent intent = this.getIntent();
        // The coupon extra is required: it is dereferenced right away for the toolbar title with
        // no null check. The store extra may be absent and is only used when building the parent
        // intent.
        coupon = intent.getParcelableExtra("coupon");
        parentStore = intent.getParcelableExtra("store");

        callback = new RSResponseFavorite(this);
        callbackShare = new RSResponseShare(this);

        setupToolbar(coupon.storeName);

        shopOnlineContainer = (FrameLayout)this.findViewById(R.id.shopOnlineContainer);
        shopOnlineButton = (AppCompatButton)this.findViewById(R.id.shopOnlineButton);
        isOnlineContainer = (LinearLayout)this.findViewById(R.id.isOnlineContainer);
        onlineCodeLabel = (TextView)this.findViewById(R.id.onlineCodeLabel);
        onlineCodeContainer = (FrameLayout)this.findViewById(R.id.onlineCodeContainer);

        // Outlined button: an 8 px corner radius and a 3 px stroke in the dark primary color.
        // setBackground only exists from Jelly Bean on, so older devices use the deprecated
        // setBackgroundDrawable.
        GradientDrawable buttonShape = new GradientDrawable();
        buttonShape.setCornerRadius(8);
        buttonShape.setStroke(3, RSApplication.getPrimaryColorDarkStd());
        shopOnlineButton.setTextColor(RSApplication.getPrimaryColorDarkStd());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            shopOnlineButton.setBackgroundDrawable(buttonShape);
        } else {
            shopOnlineButton.setBackground(buttonShape);
        }
        scrollView = (ScrollView) this.findViewById(R.id.scrollView);

        shopOnlineContainer.setBackgroundColor(Color.WHITE);

        barcodeImage = (ImageView)this.findViewById(R.id.barcodeImage);
        loadingbar = (ProgressBar)this.findViewById(R.id.couponLoadingBar);
        topOfWalletContainer = (LinearLayout)this.findViewById(R.id.topOfWalletContainer);
        topOfWalletLabel = (TextView)this.findViewById(R.id.topOfWalletLabel);
        topOfWalletImage = (RSNetworkImageView)this.findViewById(R.id.topOfWalletImage);
        couponContainer = (LinearLayout)this.findViewById(R.id.couponContainer);
        couponImage = (PhotoView)this.findViewById(R.id.couponImage);
        isSaleContainer = (LinearLayout)this.findViewById(R.id.isSaleContainer);
        couponTitle = (TextView)this.findViewById(R.id.couponTitle);
        couponExpiration = (TextView)this.findViewById(R.id.couponExpiration);
        couponLimitation = (TextView)this.findViewById(R.id.couponLimitation);
        redeemCodeContainer = (FrameLayout)this.findViewById(R.id.redeemCodeContainer);
        redeemCodeLabel = (TextView)this.findViewById(R.id.redeemCodeLabel);
        joinRewardProgramContainer = (FrameLayout)this.findViewById(R.id.joinRewardProgramContainer);
        joinRewardProgramLabel = (TextView)this.findViewById(R.id.joinRewardProgramLabel);
        storeMoreContainer  = (FrameLayout)this.findViewById(R.id.storeMoreContainer);
        storeMoreLabel = (TextView)this.findViewById(R.id.storeMoreLabel);
        nearbyLocationLabel = (TextView)this.findViewById(R.id.nearbyLocationLabel);
        nearbyLocations = (RecyclerView)this.findViewById(R.id.nearbyLocations);
        nearbyLocationContainer = (LinearLayout)this.findViewById(R.id.nearbyLocationContainer);
        couponFunctionContainer = (LinearLayout)this.findViewById(R.id.couponFunctionContainer);

        couponPrintContainer = (LinearLayout)this.findViewById(R.id.couponPrintContainer);
        // print() only works from Lollipop on, so the print action is hidden below that level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            couponPrintContainer.setVisibility(View.GONE);
        }
        couponFavoriteContainer = (LinearLayout)this.findViewById(R.id.couponFavoriteContainer);
        couponShareContainer = (LinearLayout)this.findViewById(R.id.couponShareContainer);

        // RV setup
        adapter = new RSAdapter(this);
        adapter.setParentActivity(PARENT_ACTIVITY);
        adapter.setUsesSections(false);

        nearbyLocations.setLayoutManager(new LinearLayoutManager(RSApplication.getInstance().getContext(), LinearLayoutManager.VERTICAL, false));
        nearbyLocations.setItemAnimator(new DefaultItemAnimator());
        nearbyLocations.setAdapter(adapter);
        // With nested scrolling off, the list grows to its full height and scrolls together with
        // the outer ScrollView.
        nearbyLocations.setNestedScrollingEnabled(false);
        nearbyLocations.setHasFixedSize(false);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The count is still zero here, so the bar starts out hidden until the first load is
        // registered below.
        checkLoadCount();

        String applicationLogoURL = RSApplication.getInstance().getCurrentAffiliate().applicationLogo;
        String applicationTopOfWallet = RSApplication.getInstance().getCurrentAffiliate().topOfWallet;

        // Coupons from local stores show the affiliate's local header text instead of the regular
        // one.
        if (coupon.isStoreLocal) {
            applicationTopOfWallet = RSApplication.getInstance().getCurrentAffiliate().topOfWalletLocal;
        }

        // The logo loads with the tag "topOfWalletImage". completImageLoad only resizes for
        // "couponImage", but it still decrements the counter that this addToLoadCount raised.
        if (applicationLogoURL!=null && !applicationLogoURL.isEmpty()) {
            topOfWalletImage.setVisibility(View.VISIBLE);
            topOfWalletImage.setImageUrl(applicationLogoURL, imageLoader, "topOfWalletImage", callbackImage);
            addToLoadCount();
        } else {
            topOfWalletImage.setVisibility(View.GONE);
        }

        if (applicationTopOfWallet!=null && !applicationTopOfWallet.isEmpty()) {
            topOfWalletLabel.setVisibility(View.VISIBLE);
            topOfWalletLabel.setText(applicationTopOfWallet);
        } else {
            topOfWalletLabel.setVisibility(View.GONE);
        }

        // Prefers the original-size image and falls back to couponImageURL. Only null is checked
        // here, not an empty string.
        String couponImageUrl = coupon.couponOriginalImageURL;
        if (couponImageUrl == null) {
            couponImageUrl = coupon.couponImageURL;
        }
        if (couponImageUrl!=null) {
            couponImage.setVisibility(View.VISIBLE);
            // get the image callback invoked after loading
            couponImage.setImageUrl(couponImageUrl, imageLoader, "couponImage", callbackImage);
            addToLoadCount();
        } else {
            couponImage.setVisibility(View.GONE);
        }

        couponTitle.setText(coupon.couponTitle);

        // A non-empty expiration text is shown in red (ARGB 0xfff44336); otherwise the line is
        // hidden.
        if (coupon.couponExpirationDate!=null && coupon.couponExpirationDate.length()>0) {
            couponExpiration.setText(coupon.couponExpirationDate);
            couponExpiration.setTextColor(0xfff44336);
            couponExpiration.setVisibility(View.VISIBLE);
        } else {
            couponExpiration.setVisibility(View.GONE);
        }

        if (coupon.couponLimitation!=null && !coupon.couponLimitation.isEmpty()) {
            couponLimitation.setVisibility(View.VISIBLE);
            couponLimitation.setText("Limitations: " + coupon.couponLimitation);
            // Limitation text over 120 characters becomes tappable and opens RSMoreTextActivity
            // with the full text. For example, a 200-character limitation gets the click handler,
            // while an 80-character one is only displayed.
            if (coupon.couponLimitation.length()>120) {
                couponLimitation.setClickable(true);
                couponLimitation.setEllipsize(TextUtils.TruncateAt.END);
                couponLimitation.setOnClickListener( new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), RSMoreTextActivity.class);
                        intent.putExtra("moreTitle", "Limitations");
                        intent.putExtra("moreDescription", coupon.couponLimitation);
                        startActivity(intent);
                        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
                    }
                });
            }
        } else {
            couponLimitation.setVisibility(View.GONE);
        }

        // The shop-online bar is shown and raised with elevation 24 only when the coupon allows
        // online shopping, labeled with its shopOnlineTitle.
        if (coupon.canShopOnline) {
            shopOnlineContainer.setVisibility(View.VISIBLE);
            ViewCompat.setElevation(shopOnlineContainer, 24f);
            shopOnlineButton.setText(coupon.shopOnlineTitle);
        } else {
            shopOnlineContainer.setVisibility(View.GONE);
        }
        // show the facebook share button only when a facebook session is present
        try {
            // Both a profile and an access token must exist. Any exception thrown while checking
            // or refreshing falls into the catch and hides the button, the same as having no
            // session.
            if (Profile.getCurrentProfile() != null && AccessToken.getCurrentAccessToken()!=null) {
                AccessToken.refreshCurrentAccessTokenAsync();
                FrameLayout facebookView = (FrameLayout)this.findViewById(R.id.facebookShare);
                facebookView.setVisibility(View.VISIBLE);
                ImageView facebookIcon = (ImageView)this.findViewById(R.id.facebook_icon);
                facebookIcon.setColorFilter(ContextCompat.getColor(this, R.color.facebook), PorterDuff.Mode.SRC_ATOP);
            } else {
                FrameLayout facebookView = (FrameLayout)this.findViewById(R.id.facebookShare);
                facebookView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            FrameLayout facebookView = (FrameLayout)this.findViewById(R.id.facebookShare);
            facebookView.setVisibility(View.GONE);

        }

        // Every code-related view is hidden first; the couponFormat branches below reveal only
        // what applies to this coupon.
        isOnlineContainer.setVisibility(View.GONE);
        onlineCodeLabel.setVisibility(View.GONE);
        redeemCodeContainer.setVisibility(View.GONE);
        redeemCodeLabel.setVisibility(View.GONE);
        barcodeImage.setVisibility(View.GONE);
        isSaleContainer.setVisibility(View.GONE);
        onlineCodeContainer.setVisibility(View.GONE);

        // Format 0 is shown as a sale with no codes. Any other format goes through the online-code
        // and in-store-code checks.
        if (coupon.couponFormat==0) {
            isSaleContainer.setVisibility(View.VISIBLE);
        } else {
            Boolean hasCodeOnline = false;
            if (coupon.couponCodeOnline!=null && coupon.couponCodeOnline.length()>0) {
                onlineCodeLabel.setText(coupon.couponCodeOnline);
                onlineCodeLabel.setVisibility(View.VISIBLE);
                onlineCodeContainer.setVisibility(View.VISIBLE);
                hasCodeOnline = true;
            }

            Boolean hasCode = false;

            // For an in-store code at a local store, the code stays hidden behind a "Redeem Now!"
            // button. The button is shown even if canShopOnline was false, and tapping it reveals
            // the code, hides the bar and records a "couponRedeemed" metric.
            if (coupon.couponCode!=null && coupon.couponCode.length()>0) {
                redeemCodeLabel.setText(coupon.couponCode);
                redeemCodeLabel.setVisibility(View.VISIBLE);
                if (coupon.isStoreLocal) {
                    redeemCodeContainer.setVisibility(View.GONE);
                    shopOnlineContainer.setVisibility(View.VISIBLE);
                    shopOnlineButton.setText("Redeem Now!");
                    shopOnlineButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            redeemCodeContainer.setVisibility(View.VISIBLE);
                            shopOnlineContainer.setVisibility(View.GONE);
                            GarteFenAPI.getInstance().recordMetric("couponRedeemed", coupon.couponId, null);
                        }
                    });
                } else {
                    redeemCodeContainer.setVisibility(View.VISIBLE);
                    redeemCodeLabel.setText(coupon.couponCode);
                    redeemCodeLabel.setVisibility(View.VISIBLE);
                    // Elsewhere the code is shown at once. When a barcode URL exists, tapping the
                    // code container opens the barcode screen.
                    if (coupon.couponBarcodeImageURL !=null && !coupon.couponBarcodeImageURL.isEmpty()) {
                        barcodeImage.setVisibility(View.VISIBLE);
                        redeemCodeContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showBarcode(null);
                            }
                        });
                    }
                }
                hasCode = true;
            }
            // The online-only marker appears only when there is an online code and no in-store
            // code. For example, couponCodeOnline "ABC" with couponCode null shows it; if both are
            // set, it stays hidden.
            if (hasCodeOnline && !hasCode) {
                isOnlineContainer.setVisibility(View.VISIBLE);
            }
        }

        // Shown only when the store has more than this one coupon. The coupon is stored as the
        // view's tag, and the click handler builds a minimal RSStore from it (id, name, thumbnail
        // URL) for RSStoreActivity.
        if (coupon.storeCoupons>1) {
            storeMoreContainer.setVisibility(View.VISIBLE);
            storeMoreLabel.setText("More " + coupon.storeName + " offers");
            storeMoreContainer.setTag(coupon);
            storeMoreContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RSCoupon coupon = (RSCoupon) view.getTag();
                    RSStore storeSelected = new RSStore();
                    storeSelected.storeId = coupon.storeId;
                    storeSelected.storeName = coupon.storeName;
                    storeSelected.storeThumbImageURL = coupon.storeImageURL;
                    Intent intent = new Intent(RSApplication.getInstance().getContext(), RSStoreActivity.class);
                    intent.putExtra("store", storeSelected);
                    startActivity(intent);
                    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
                }
            });

        } else {
            storeMoreContainer.setVisibility(View.GONE);
        }

        // Local-store coupons get a "Visit" link that opens RSStoreExpandedActivity with the same
        // minimal RSStore built from the tagged coupon.
        if (coupon.isStoreLocal) {
            joinRewardProgramContainer.setVisibility(View.VISIBLE);
            TextView rewardTitle = (TextView)this.findViewById(R.id.reward_title);
            joinRewardProgramLabel.setText("Visit " + coupon.storeName);
            joinRewardProgramContainer.setTag(coupon);
            joinRewardProgramContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RSCoupon coupon = (RSCoupon) view.getTag();
                    RSStore storeSelected = new RSStore();
                    storeSelected.storeId = coupon.storeId;
                    storeSelected.storeName = coupon.storeName;
                    storeSelected.storeThumbImageURL = coupon.storeImageURL;

                    Intent intent = new Intent(RSApplication.getInstance().getContext(), RSStoreExpandedActivity.class);
                    intent.putExtra("store", storeSelected);
                    startActivity(intent);
                    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
                }
            });
        } else {
            joinRewardProgramContainer.setVisibility(View.GONE);
        }

        favoriteButton = (ImageView)this.findViewById(R.id.favoriteButton);

        // The initial heart reflects the flag carried in the intent. toggleFavorite flips both the
        // flag and the icon afterwards.
        if (coupon.isFavorite) {
            favoriteButton.setImageResource(R.drawable.heart_filled);
        } else {
            favoriteButton.setImageResource(R.drawable.heart);
        }

        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorite(null);
            }
        });

        // The store-location request starts last and is counted; onLocationCallback or an API
        // error brings the count back down.
        GarteFenAPI.getInstance().getStoreLocations(callbackLocation, coupon.storeId);
        addToLoadCount();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);
    }

    /**
     * The view argument is not used, so the code container's click handler calls this with null.
     * The barcode screen receives only the image URL.
     */
    public void showBarcode(View view) {
        Intent intent = new Intent(this, RSBarcodeActivity.class);
        intent.putExtra("barcode", coupon.couponBarcodeImageURL);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
    }

    public void toggleFavorite(View view) {
        // The local flag and the icon flip before the server replies. The request is counted, and
        // the favorite callbacks below only count it done.
        coupon.isFavorite = !coupon.isFavorite;

        GarteFenAPI api = GarteFenAPI.getInstance();

        if (coupon.isFavorite) {
            favoriteButton.setImageResource(R.drawable.heart_filled);
            api.couponFavoriteAdd(coupon.couponId, callback);
        } else {
            favoriteButton.setImageResource(R.drawable.heart);
            api.couponFavoriteDelete(coupon.couponId, callback);
        }
        addToLoadCount();

        try {
            // The local broadcast carries the new flag and the coupon id so other screens
            // listening for "update_favorite_coupon" can update their copies. Any exception while
            // sending is caught and ignored.
            Intent intent = new Intent("update_favorite_coupon");
            intent.putExtra("isFavorite", coupon.isFavorite);
            intent.putExtra("couponId", coupon.couponId);
            LocalBroadcastManager.getInstance(RSApplication.getInstance()).sendBroadcast(intent);
        } catch (Exception e) {

        }
    }

    /**
     * If the coupon has an online code, it is copied to the clipboard and a toast confirms it
     * before the shopping screen opens, so the user can paste the code there.
     */
    public void shopOnline(View view) {

        if (coupon.couponCodeOnline!=null && coupon.couponCodeOnline.length()>0) {
            ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("coupon", coupon.couponCodeOnline);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(RSApplication.getInstance(), "Code Copied!", Toast.LENGTH_LONG).show();

        }

        Intent intent = new Intent(this, RSShoppingViewActivity.class);
        intent.putExtra("coupon", coupon);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
    }

    /**
     * Called once per finished image load, with the tag given to setImageUrl.
     */
    @Override
    public void completImageLoad(Bitmap bitmapImage, String tag) {
        if (tag.equalsIgnoreCase("couponImage")) {

            // set container widths now for proper scale
            float mWidth = couponContainer.getMeasuredWidth() - 40;
            float imgWidth = (float)bitmapImage.getWidth();
            float scale = (mWidth / imgWidth);
            float couponImageHeight = scale * (float)bitmapImage.getHeight();

            ViewGroup.LayoutParams params = couponImage.getLayoutParams();

            params.height = Math.round(couponImageHeight);
            params.width = Math.round(mWidth);
            couponImage.setLayoutParams(params);

            Animation fadeIn = new AlphaAnimation(0, 1);
            fadeIn.setInterpolator(new AccelerateInterpolator());
            fadeIn.setDuration(600);

            couponImage.startAnimation(fadeIn);
        }

        // The decrement happens for every tag, including the logo, so each addToLoadCount made for
        // an image is balanced.
        removeFromLoadCount();
    }

    @Override
    public Intent getParentActivityIntent()
    {
        // The parent class name comes from the "parentClassSource" extra. The saved store is
        // passed back so a store screen can be rebuilt. If the class can't be found, the stack
        // trace is printed and null is returned.
        String className = getIntent().getStringExtra("parentClassSource");
        Intent newIntent = null;
        try {
            newIntent = new Intent(this, Class.forName(className));
            if (parentStore!=null) {
                newIntent.putExtra("store", parentStore);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return newIntent;
    }

    public void print(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            
            Toast toast = Toast.makeText(RSApplication.getInstance(), "Printing...", Toast.LENGTH_LONG);
            toast.show();

            // A WebView is set up only when none is pending, so taps during a load don't start a
            // second job. onPageFinished prints the page and clears the field, which lets the next
            // tap load it again.
            if (mWebview==null) {
                mWebview = (WebView)this.findViewById(R.id.webView);
                mWebview.setWebViewClient(new WebViewClient());
                WebSettings webSettings = mWebview.getSettings();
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
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return false;
                    }
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        createWebPrintJob(view);
                        mWebview = null;
                    }
                });
                // The server builds the printable coupon page from the coupon id. Printing starts
                // once that page has finished loading.
                String url = GarteFenAPI.getInstance().generateCouponURL(coupon.couponId);
                mWebview.loadUrl(url);
            }
        } else {
            Toast toast = Toast.makeText(RSApplication.getInstance(), "Cannot print on this version of Android", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * The job is named "<coupon title> - <store name>" and printed with default attributes, using
     * the adapter the WebView provides for its loaded page.
     */
    private void createWebPrintJob(WebView webview) {

        PrintManager printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);
        String jobName = coupon.couponTitle + " - " + coupon.storeName;
        PrintDocumentAdapter printAdapter = webview.createPrintDocumentAdapter(jobName);
        printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
    }

    /**
     * Sets the flag and then makes the same server request as the plain share. The flag decides
     * which share path onShareCallback takes.
     */
    public void shareCouponFacebook(View view) {
        shareIsFromFacebook = true;
        shareCoupon(view);
    }

    /**
     * The share text and URL come from the server. A toast covers the wait, and the request is
     * counted until onShareCallback or an API error arrives.
     */
    public void shareCoupon(View view) {

        Toast toast = Toast.makeText(RSApplication.getInstance(), R.string.share_generating, Toast.LENGTH_SHORT);
        toast.show();

        GarteFenAPI.getInstance().shareCoupon(coupon.couponId, callbackShare);
        addToLoadCount();
    }

    @Override
    public void onShareCallback(RSShare shareObject) {
        // Decrements before the null check, so a failed share still hides the bar.
        removeFromLoadCount();
        if (shareObject!=null) {

            if (shareIsFromFacebook) {
                shareIsFromFacebook = false;
                // The Facebook path shares only the link, and AUTOMATIC mode lets the SDK choose
                // how to show the dialog.
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(shareObject.shareURL))
                        .build();
                ShareDialog shareDialog = new ShareDialog(this);
                shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
            } else {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Plain shares send three lines of text: the coupon title, the server's share
                // message and the share URL.
                sendIntent.putExtra(Intent.EXTRA_TEXT, coupon.couponTitle + "\n" + shareObject.shareMessage + "\n" + shareObject.shareURL);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }

        } else {
            Toast.makeText(RSApplication.getInstance(), R.string.share_error, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Required by RSResponseFavoriteI; this screen takes no action on a list of favorites.
     */
    @Override
    public void onFavoriteCallback(RSStackedView favorites) {
    }

    @Override
    public void onLocationCallback(ArrayList<RSLocation> locations) {

        // The list must not be null, since size() is called on it directly. An empty list leaves
        // the nearby-locations section hidden; otherwise the locations are appended to the
        // adapter.
        if (locations.size() > 0) {
            nearbyLocationLabel.setVisibility(View.VISIBLE);
            nearbyLocationContainer.setVisibility(View.VISIBLE);
            adapter.addData(locations);
        }

        removeFromLoadCount();
        // Posted so the scroll runs after the new rows are laid out, bringing the screen back to
        // the top.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
    }

    /**
     * Store favorites are never changed from this screen, so the store callbacks are left empty.
     */
    @Override
    public void onFavoriteStoreAddCallback(Boolean success) {

    }

    @Override
    public void onFavoriteStoreDeleteCallback(Boolean success) {

    }

    /**
     * The icon and flag were already flipped in toggleFavorite, so the result only ends the
     * pending count. The success value is not read.
     */
    @Override
    public void onFavoriteCouponAddCallback(Boolean success) {
        removeFromLoadCount();
    }

    @Override
    public void onFavoriteCouponDeleteCallback(Boolean success) {
        removeFromLoadCount();
    }

    @Override
    public void onAPIErrorCallback(String error) {
        // Shows the server's error text and decrements once, matching the add made when the
        // failing request started.
        Toast.makeText(RSApplication.getInstance(), error, Toast.LENGTH_LONG ).show();
        removeFromLoadCount();
    }

}
