/*
 * Shows one store's full page. onCreate reads the store and an optional check-in result from the
 * launching intent, finds every view, sets up the list adapters with the content hidden, and asks
 * GarteFenAPI for the expanded store. onStoreExpandedDetailCallback fills each section from that
 * answer and reveals the page. storeExpanded stays null until that callback, so the map, phone,
 * directions, hours and menu handlers need it to have arrived. A local broadcast receiver reloads
 * the page when rewards or sentiment change, and image loads report back by tag, where the cover
 * starts a background blur for the toolbar.
 */
package com.gartefen.view;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.facebook.AccessToken;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.ShareButton;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.gartefen.R;
import com.gartefen.adapters.RSAdapter;
import com.gartefen.api.RSBitmapCache;
import com.gartefen.api.RSNetworkImageView;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSCheckin;
import com.gartefen.api.model.RSLink;
import com.gartefen.api.model.RSLocation;
import com.gartefen.api.model.RSPhoto;
import com.gartefen.api.model.RSShare;
import com.gartefen.api.model.RSStackedView;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.model.RSStoreExpanded;
import com.gartefen.api.response.RSResponseFavorite;
import com.gartefen.api.response.RSResponseFavoriteI;
import com.gartefen.api.response.RSResponseImage;
import com.gartefen.api.response.RSResponseImageI;
import com.gartefen.api.response.RSResponseShare;
import com.gartefen.api.response.RSResponseShareI;
import com.gartefen.api.response.RSResponseStore;
import com.gartefen.api.response.RSResponseStoreI;
import com.gartefen.util.blurry.Blurry;
import com.gartefen.util.navigation.AHBottomNavigation;
import com.gartefen.util.navigation.AHBottomNavigationItem;
import com.squareup.picasso.Picasso;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Acts as its own listener for store, image, share and favorite responses: onCreate wraps this
 * activity in one RSResponse* object per kind, and the API calls get those wrappers. It is also
 * the map-ready callback that getMapAsync is given.
 */
public class RSStoreExpandedActivity extends RSAppCompatActivity implements RSResponseStoreI, OnMapReadyCallback, RSResponseImageI, RSResponseShareI, RSResponseFavoriteI {

    /**
     * The toast target that the application held before this screen replaced it. onBackPressed
     * puts it back so toasts go to the screen underneath again.
     */
    private Activity previousActivity;
    /**
     * URL of the first link of type 0 in the loaded store. openWebsite only uses it once
     * storeWebsiteEnabled has been set.
     */
    private String storeWebsite;
    /**
     * Request code for the location permission prompt. onRequestPermissionsResult only reacts to a
     * result carrying this code.
     */
    private static final int REQUEST_FINE_LOCATION=11;

    /**
     * Extra keys on the shortcut intents that open RSMainActivity. Both shortcut paths put the
     * store id, name and thumbnail URL under these keys.
     */
    public static String STORE_HOME_ICON_ID = "storeId";
    public static String STORE_HOME_ICON_NAME = "storeName";
    public static String STORE_HOME_ICON_IMAGE = "storeImage";

    private CollapsingToolbarLayout collapsingToolbarLayout;

    private RSNetworkImageView iconImage, coverImage;
    /**
     * Null until the first onStoreExpandedDetailCallback, then replaced by every reload. Handlers
     * that read it must not run before the page has loaded.
     */
    private RSStoreExpanded storeExpanded;
    private RecyclerView couponList, rewardList, messageList, socialList, eventList;
    /**
     * Each of these holds an RSAdapter, but the field type is the base adapter, so every use casts
     * it back.
     */
    private RecyclerView.Adapter couponListAdapter, rewardListAdapter, messageListAdapter, socialListAdapter, eventsListAdapter;
    /**
     * Volley image loader used by the icon, the cover and every photo. It is built once per
     * activity in onCreate.
     */
    private ImageLoader imageLoader;
    private TextView about, couponTitle, rewardTitle, socialTitle;
    private LinearLayout totalVisitsContainer, lastVisitsContainer,storeContent;
    private FrameLayout checkinButtonContainer, sentimentButtonContainer, mapContainer, mapInfo;
    private NestedScrollView storeRewardContainer;
    private CardView couponContainer, rewardContainer, socialContainer, storeAboutContainer;

    /**
     * The store parcelable from the "store" extra. It supplies the id for each API call plus the
     * name and thumbnail, and toggleFavorite flips its favorite flag in place.
     */
    private RSStore store;
    /**
     * Response wrappers built in onCreate before the first request. Every later call reuses these
     * same instances.
     */
    private RSResponseStore callback;
    private RSResponseImage callbackImage;
    private RSResponseShare callbackShare;
    private RSResponseFavorite callbackFavorite;
    private GarteFenAPI api;

    /**
     * Guards for the contact-bar actions. onStoreExpandedDetailCallback sets them to true when a
     * nearby location or a website link exists, and no code in this class sets them back to false.
     */
    private Boolean storePhoneEnabled=false, storeLocationEnabled = false, storeWebsiteEnabled = false;

    private GoogleMap googleMap;
    private TextView mapInfoAddress1, mapInfoAddress2, mapInfoDistance, mapInfoTime;
    private ImageView mapInfoDistanceImage, mapInfoTimeImage, coverImageDefault;

    private AHBottomNavigation contactBar;
    private ProgressBar initialLoad;
    private ImageView favoriteButton;
    /**
     * Set in completImageLoad when a non-cover image finishes loading. The shortcut code reads the
     * icon view's bitmap directly instead of this field.
     */
    private Bitmap storeLogo;

    @Override
    protected void onResume(){
        super.onResume();
        hideLoading();
    }

    @Override
    protected void onDestroy(){
        // Unregisters the one receiver that onCreate registered under four filters. This uses the
        // same application-wide LocalBroadcastManager instance so that the registration is
        // actually found and removed.
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.push_out_right, R.anim.pull_in_right);
        RSApplication.getInstance().setToastActivity(previousActivity);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void setTranslucentStatusBarLollipop(Window window) {
        window.setStatusBarColor(window.getContext().getResources().getColor(R.color.clear));
    }
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setTranslucentStatusBarKiKat(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * Called by the receiver when a "new_reward" broadcast arrives, after it has started the
     * reload.
     */
    public void rewardNew(){
        RSApplication.getInstance().toastSuccess(RSStoreExpandedActivity.this, "New Reward Available!");
    }

    /**
     * Called for "update_rewards_redeemed", which only shows this toast and does not reload the
     * page.
     */
    public void rewardRedeemed(){
        RSApplication.getInstance().toastSuccess(RSStoreExpandedActivity.this, "Reward Redeemed!");
    }

    // Receive update data message
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getAction();
            // Actions are compared ignoring case. "update_rewards", "new_reward" and
            // "update_sentiment" reload the store, and only "new_reward" also shows a toast.
            if(message.equalsIgnoreCase("update_rewards") || message.equalsIgnoreCase("new_reward") || message.equalsIgnoreCase("update_sentiment")){
                // Any exception during the reload request is swallowed, so a broadcast that
                // arrives at a bad moment cannot crash the screen.
                try {
                    showLoading();
                    api.getStoreExpanded(store.storeId, callback);

                    if(message.equalsIgnoreCase("new_reward")){
                        rewardNew();
                    }
                } catch ( Exception ex ) {
                    // Don't do anything.
                }
            } else if (message.equalsIgnoreCase("update_rewards_redeemed")) {
                rewardRedeemed();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Receive update data message
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(mMessageReceiver, new IntentFilter("update_rewards"));
        // One IntentFilter per action. The receiver tells the actions apart again by string, so
        // adding an action means registering a filter here and adding a branch in onReceive.
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(mMessageReceiver, new IntentFilter("new_reward"));
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(mMessageReceiver, new IntentFilter("update_rewards_redeemed"));
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(mMessageReceiver, new IntentFilter("update_sentiment"));

        //Image Loader
        RSBitmapCache imageCache = new RSBitmapCache();
        // Each instance of this screen gets its own bitmap cache on the app's one request queue.
        imageLoader = new ImageLoader(GarteFenAPI.getInstance().getRequestQueue(), imageCache);

        // The layout must be inflated before any findViewById below, or every lookup returns null.
        setContentView(R.layout.rs_activity_store_expanded_detail);

        Intent i = getIntent();
        // Required extra: if the launching intent has no "store", the request at the storeId
        // lookup below fails with a null pointer.
        store = i.getParcelableExtra("store");

        Window mainWindow = getWindow();
        int sdkInt = Build.VERSION.SDK_INT;

        // On Lollipop and newer, the recents entry shows the launcher icon, the application title
        // and the dark primary colour.
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(RSApplication.getApplicationTitle(), bm, RSApplication.getPrimaryColorDarkStd());
            this.setTaskDescription(taskDesc);
        }

        // The Lollipop check comes first so that newer devices never also get the KitKat flag.
        // Devices older than KitKat keep their normal status bar.
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            setTranslucentStatusBarLollipop(mainWindow);
        }
        else if (sdkInt >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatusBarKiKat(mainWindow);
        }

        // The current toast target is saved before this screen registers itself, so onBackPressed
        // can put it back.
        previousActivity = RSApplication.getInstance().getToastActivity();
        RSApplication.getInstance().setToastActivity(this);

        initialLoad =  (ProgressBar) findViewById(R.id.inital_load_store_detail);
        try {
            // Tints the spinner with the primary colour. Any failure leaves the default tint and
            // is ignored.
            initialLoad.getIndeterminateDrawable().setColorFilter(RSApplication.getPrimaryColorStd(), PorterDuff.Mode.SRC_ATOP);
        } catch ( Exception ex ) {
            // Do Nothing.
        }

        // Check if the user checked in and if they hit a reward.  Display toast message.
        RSCheckin checkin = i.getParcelableExtra("checkin");
        // The "checkin" extra is optional. When present, its answer message shows as a success
        // toast if a new reward was earned and as a warning otherwise.
        if(null != checkin){
            if(checkin.hasNewReward){
                RSApplication.getInstance().toastSuccess(RSStoreExpandedActivity.this, checkin.answerMessage);
            } else {
                RSApplication.getInstance().toastWarning(RSStoreExpandedActivity.this, checkin.answerMessage);
            }
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Show the back button in the toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow goes through onBackPressed rather than finishing directly, so the
        // transition and the toast-target restore still happen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The wrappers must exist before the request below, because the request is handed one of
        // them.
        callback = new RSResponseStore(this);
        callbackImage = new RSResponseImage(this);
        callbackShare = new RSResponseShare(this);
        callbackFavorite = new RSResponseFavorite(this);

        api = GarteFenAPI.getInstance();
        // First load of the expanded store. The response comes back through the RSResponseStoreI
        // methods that this activity implements.
        api.getStoreExpanded(store.storeId, callback);
        //Prevents the keyboard from automatically opening
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        favoriteButton = (ImageView) findViewById(R.id.favoriteButton);
        // Starts with the favorite state from the intent's store. The loaded store's flag replaces
        // this icon when the page renders.
        if(store.storeFavorite){
            favoriteButton.setImageResource(R.drawable.heart_filled);
        } else {
            favoriteButton.setImageResource(R.drawable.heart);
        }
        // A tap flips the intent store's favorite flag; see toggleFavorite.
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorite(null);
            }
        });

        // These will be unhidden when loading has been completed and the data has rendered.
        storeRewardContainer = (NestedScrollView) findViewById(R.id.store_reward_container);
        // The whole scroll body stays hidden until onStoreExpandedDetailCallback makes it visible,
        // so a half-filled page is never shown.
        storeRewardContainer.setVisibility(View.GONE);

        totalVisitsContainer = (LinearLayout) findViewById(R.id.totalVisitsContainer);
        lastVisitsContainer = (LinearLayout) findViewById(R.id.lastVisitsContainer);
        sentimentButtonContainer = (FrameLayout) findViewById(R.id.sentiment_button_container);
        // Hidden by default. It appears only after a check-in today that has no sentiment recorded
        // yet.
        sentimentButtonContainer.setVisibility(View.GONE);

        // Get the shop rewards button;
        AppCompatButton rewardButton = (AppCompatButton) findViewById(R.id.sentiment_reward_button);
        // One rounded outline with an 8 corner radius and a 3-wide stroke in the dark primary
        // colour. The same drawable instance becomes the background of both the reward button and
        // the check-in button.
        GradientDrawable shopButton = new GradientDrawable();
        shopButton.setCornerRadius(8);
        shopButton.setStroke(3, RSApplication.getPrimaryColorDarkStd());
        rewardButton.setTextColor(RSApplication.getPrimaryColorDarkStd());
        // setBackground only exists from Jelly Bean onward, so older devices use the deprecated
        // setter.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            rewardButton.setBackgroundDrawable(shopButton);
        } else {
            rewardButton.setBackground(shopButton);
        }

        storeContent = (LinearLayout) findViewById(R.id.store_content);

        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle(store.storeName);
        // Both scrims are set to colour 0, which is fully transparent, until the blurred cover is
        // set as the content scrim.
        collapsingToolbarLayout.setStatusBarScrimColor(0);
        collapsingToolbarLayout.setContentScrimColor(0);
        collapsingToolbarLayout.setExpandedTitleMargin(230, 100, 230, 80);
        collapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.ExpandedTitle);

        coverImage = (RSNetworkImageView) findViewById(R.id.cover_image);
        coverImage.setRadius(0);

        coverImageDefault = (ImageView) findViewById(R.id.cover_image_default);
        // The stock merchant image sits in front of the cover until the real cover fades in, or
        // stays there if the store has no cover.
        coverImageDefault.setImageResource(R.drawable.merchant); // Set default image.

        iconImage = (RSNetworkImageView) findViewById(R.id.icon_image);
        // Picasso shows the thumbnail right away. The Volley load below fetches it again tagged
        // "logo", and when that completes it reaches completImageLoad's non-cover branch.
        Picasso.with(getApplicationContext()).load(store.storeThumbImageURL).into(iconImage);

        // Load the thumb image.
        iconImage.setImageUrl(store.storeThumbImageURL, imageLoader, "logo", callbackImage);

        contactBar = (AHBottomNavigation) findViewById(R.id.contact_bar);

        mapContainer = (FrameLayout) findViewById(R.id.map_container);

        // Configure about section;
        about = (TextView) findViewById(R.id.storeAbout);
        storeAboutContainer = (CardView) findViewById(R.id.storeAboutContainer);

        // Configure Coupon Section
        couponTitle = (TextView) findViewById(R.id.couponTitle);
        couponList = (RecyclerView) findViewById(R.id.store_detail_coupon_list);
        // The coupon adapter is told which activity and store it belongs to.
        couponListAdapter = new RSAdapter(this);
        ((RSAdapter)couponListAdapter).setParentActivity("com.gartefen.view.RSStoreExpandedActivity");
        ((RSAdapter)couponListAdapter).setParentStore(store);

        couponList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        couponList.setItemAnimator(new DefaultItemAnimator());
        couponList.setAdapter(couponListAdapter);
        // Each inner list scrolls with the outer NestedScrollView instead of on its own. Fixed
        // size is off because item counts change when data arrives.
        couponList.setNestedScrollingEnabled(false);
        couponList.setHasFixedSize(false);

        couponContainer = (CardView) findViewById(R.id.coupon_container);

        // Configure Event Section
        eventList = (RecyclerView) findViewById(R.id.events_list);
        // Same setup as the coupons, except this adapter is marked as holding events that come
        // from a store page.
        eventsListAdapter = new RSAdapter(this);
        ((RSAdapter)eventsListAdapter).setParentActivity("com.gartefen.view.RSStoreExpandedActivity");
        ((RSAdapter)eventsListAdapter).setParentStore(store);
        ((RSAdapter)eventsListAdapter).setEventIsFromStore(true);

        eventList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        eventList.setItemAnimator(new DefaultItemAnimator());
        eventList.setAdapter(eventsListAdapter);
        eventList.setNestedScrollingEnabled(false);
        eventList.setHasFixedSize(false);

        // Configure Reward Section
        rewardTitle = (TextView) findViewById(R.id.reward_title);
        rewardList = (RecyclerView) findViewById(R.id.store_detail_reward_list);
        // The store and the expanded store are passed to this adapter only when rewards arrive,
        // just before its data is added.
        rewardListAdapter = new RSAdapter(this);

        rewardList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rewardList.setItemAnimator(new DefaultItemAnimator());
        rewardList.setAdapter(rewardListAdapter);

        rewardList.setNestedScrollingEnabled(false);
        rewardList.setHasFixedSize(false);

        rewardContainer = (CardView) findViewById(R.id.reward_container);

        // Configure Chat Section
        messageListAdapter = new RSAdapter(this);
        ((RSAdapter) messageListAdapter).setShowChatFrom(true);

        messageList = (RecyclerView) findViewById(R.id.message_list);
        messageList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        messageList.setItemAnimator(new DefaultItemAnimator());
        messageList.setAdapter(messageListAdapter);

        messageList.setNestedScrollingEnabled(false);
        messageList.setHasFixedSize(false);

        // Configure Map Details
        mapInfo = (FrameLayout) findViewById(R.id.map_info);
        mapInfoAddress1 = (TextView) findViewById(R.id.map_info_address_1);
        mapInfoAddress2 = (TextView) findViewById(R.id.map_info_address_2);
        mapInfoDistance = (TextView) findViewById(R.id.map_info_distance);
        mapInfoDistanceImage = (ImageView) findViewById(R.id.map_info_distance_image);
        mapInfoTime = (TextView) findViewById(R.id.map_info_time);
        mapInfoTimeImage = (ImageView) findViewById(R.id.map_info_time_image);

        // Get the Checkin Button Container
        checkinButtonContainer = (FrameLayout) findViewById(R.id.checkin_button_container);
        // Hidden until a loaded store reports that a check-in is possible.
        checkinButtonContainer.setVisibility(View.GONE);

        //Get the check in button.
        AppCompatButton checkinButton = (AppCompatButton) findViewById(R.id.checkin_reward_button);
        // Shares the shopButton outline created above with the reward button.
        checkinButton.setTextColor(RSApplication.getPrimaryColorDarkStd());
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            checkinButton.setBackgroundDrawable(shopButton);
        } else {
            checkinButton.setBackground(shopButton);
        }

        // Configure Social Media Links
        socialTitle = (TextView) findViewById(R.id.socialTitle);
        socialList = (RecyclerView) findViewById(R.id.store_detail_social_list);
        socialListAdapter = new RSAdapter(this);

        socialList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        socialList.setItemAnimator(new DefaultItemAnimator());
        socialList.setAdapter(socialListAdapter);

        socialList.setNestedScrollingEnabled(false);
        socialList.setHasFixedSize(false);

        socialContainer = (CardView) findViewById(R.id.social_container);

        // The spinner stays visible until layoutComplete lets hideLoading remove it.
        showLoading();
    }

    public void addShortcut(View view){
        // Remembers, per store, whether the older launcher broadcast has added a shortcut. For
        // example, store id "42" uses the key "shortcut_42". Only manageShortCutOld writes or
        // removes this key.
        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        boolean shortCutWasAlreadyAdded = prefs.getBoolean("shortcut_" + store.storeId, false);

        if(shortCutWasAlreadyAdded){
            // Not cancelable, so the user has to answer YES or NO.
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
            builder1.setMessage("Shortcut is already available on the Homescreen, would you like to remove it?");
            builder1.setCancelable(false);

            // YES removes the existing shortcut through the same dispatcher that creates
            // shortcuts.
            builder1.setPositiveButton(
                    "YES",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            manageShortCut(false);
                        }
                    });

            builder1.setNegativeButton(
                    "NO",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert11 = builder1.create();
            alert11.show();
        } else {

            manageShortCut(true);

        }
    }

    private void manageShortCut(Boolean create){

        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1){
            // We are good to install the shortcut
            manageShortCutNew(create);
        } else {
            // Use the old method.
            manageShortCutOld(create);
        }
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private void manageShortCutNew(Boolean create){
        ShortcutManagerCompat shortcutManagerCompat = getApplication().getApplicationContext().getSystemService(ShortcutManagerCompat.class);

        if (ShortcutManagerCompat.isRequestPinShortcutSupported(this)) {
            Intent shortcutIntent = new Intent(RSApplication.getInstance().getContext(), RSMainActivity.class);
            shortcutIntent.putExtra(STORE_HOME_ICON_ID, store.storeId);
            shortcutIntent.putExtra(STORE_HOME_ICON_NAME, store.storeName);
            shortcutIntent.putExtra(STORE_HOME_ICON_IMAGE, store.storeThumbImageURL);

            // Launcher shortcut intents must carry an action, so ACTION_MAIN is set even though
            // the extras carry the real target.
            shortcutIntent.setAction(Intent.ACTION_MAIN);

            // The logo is read from the icon view. Until it has loaded the app's icon stands in,
            // since createScaledBitmap needs a bitmap, not null.
            Bitmap storeLogoBitmap = iconImage.getBitmapImage();
            if(storeLogoBitmap == null) storeLogoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            // The icon is scaled to 128 by 128 without filtering, whatever size the loaded logo
            // had.
            storeLogoBitmap = Bitmap.createScaledBitmap(storeLogoBitmap, 128, 128, false);

            // The store id is used as the shortcut id, so pinning the same store again refers to
            // the same shortcut.
            final ShortcutInfoCompat pinShortcutInfo =
                    new ShortcutInfoCompat.Builder(this, store.storeId)
                            .setIntent(shortcutIntent)
                            .setShortLabel(store.storeName)
                            .setLongLabel(store.storeName)
                            .setIcon(IconCompat.createWithBitmap(storeLogoBitmap))
                            .build();

            // Broadcast intent sent back once the user allows the shortcut to be pinned.
            final Intent pinnedShortcutCallbackIntent =
                    ShortcutManagerCompat.createShortcutResultIntent(this, pinShortcutInfo);

            // The broadcast fires only if the user accepts the pin, using request code 0 and no
            // flags.
            final PendingIntent successCallback = PendingIntent.getBroadcast(this, /* request code */ 0,
                    pinnedShortcutCallbackIntent, /* flags */ 0);

            // The system shows its own confirmation; this call does not wait for the answer.
            ShortcutManagerCompat.requestPinShortcut(this, pinShortcutInfo,
                    successCallback.getIntentSender());
        }
    }

    private void manageShortCutOld(Boolean create){
        // The key is written or removed before the broadcast is sent, so it records what was
        // requested, not what the launcher actually did.
        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        Intent shortcutIntent = new Intent(RSApplication.getInstance().getContext(), RSMainActivity.class);
        shortcutIntent.putExtra(STORE_HOME_ICON_ID, store.storeId);
        shortcutIntent.putExtra(STORE_HOME_ICON_NAME, store.storeName);
        shortcutIntent.putExtra(STORE_HOME_ICON_IMAGE, store.storeThumbImageURL);
        shortcutIntent.setAction(Intent.ACTION_MAIN);

        Intent addIntent = new Intent();
        // Asks the launcher not to add a second copy of a shortcut that already exists.
        addIntent.putExtra("duplicate", false);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, store.storeName);

        Bitmap storeLogoBitmap = iconImage.getBitmapImage();
        if(storeLogoBitmap == null) storeLogoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        storeLogoBitmap = Bitmap.createScaledBitmap(storeLogoBitmap, 128, 128, false);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, storeLogoBitmap);

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        alertBuilder.setCancelable(true);

        SharedPreferences.Editor editor = prefs.edit();
        if(create){
            // The create flag picks the action: INSTALL_SHORTCUT with the key stored, or
            // UNINSTALL_SHORTCUT with the key removed.
            addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            editor.putBoolean("shortcut_" + store.storeId, true);

            alertBuilder.setMessage("Shortcut added to Homescreen!");
        } else {
            addIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
            editor.remove("shortcut_" + store.storeId);

            alertBuilder.setMessage("Shortuct removed from Homescreen");
        }
        editor.apply();

        alertBuilder.setPositiveButton(
                "Okay",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();
        // Sent through the application context after the confirmation dialog is already showing.
        getApplicationContext().sendBroadcast(addIntent);
    }


    @Override
    public void completeCheckin(RSCheckin checkin) {

    }

    @Override
    public void completImageLoad(Bitmap bitmapImage, String tag) {

        // The cover image has been loaded.
        if(tag.equalsIgnoreCase("cover")){
            // Blur the bitmap.
            RSStoreExpandedActivity.blurCover cover = new RSStoreExpandedActivity.blurCover();
            // Blurring runs off the main thread. The result becomes the toolbar scrim in
            // onPostExecute.
            cover.execute();

            // Get animations ready for fading the adding of the real image
            final Animation anim_out = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out);
            final Animation anim_in  = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
            // When the placeholder starts fading out, the cover starts fading in, so the two
            // cross-fade. Once the fade-out ends the placeholder is set to GONE and the cover
            // stays visible.
            anim_out.setAnimationListener(new Animation.AnimationListener()
            {
                @Override public void onAnimationStart(Animation animation) {
                    coverImage.startAnimation(anim_in);
                }
                @Override public void onAnimationRepeat(Animation animation) {}
                @Override public void onAnimationEnd(Animation animation) {
                    coverImageDefault.setVisibility(View.GONE);
                }
            });

            // Play the animations.
            coverImageDefault.startAnimation(anim_out);
        } else {
            // Store the logo bitmap for later use.
            storeLogo = iconImage.getBitmapImage();
        }
    }

    @Override
    public void onShareCallback(RSShare shareObject) {
        hideLoading();
        if(null != shareObject){

            if(isShareFromFacebook){
                // The flag is cleared right away so that the next plain share does not go to
                // Facebook.
                isShareFromFacebook = false;

                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(shareObject.shareURL))
                        .build();

                ShareDialog shareDialog = new ShareDialog(this);
                shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
            } else {

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Three lines of text: the store name, then the share message, then the share URL.
                sendIntent.putExtra(Intent.EXTRA_TEXT, store.storeName + "\n" + shareObject.shareMessage + "\n" + shareObject.shareURL);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);

            }

        } else {
            Toast.makeText(RSApplication.getInstance(), R.string.share_error, Toast.LENGTH_LONG).show();
        }
    }

    public void addMark(Double latitude, Double longitude){
        // Needs googleMap, so it is only called from onMapReady. The camera centres on the marker
        // at zoom level 16.
        LatLng location = new LatLng(latitude, longitude);
        googleMap.addMarker(new MarkerOptions().position(location).title(storeExpanded.storeName));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 16));
    }

    public void callLocation(){
        // Only works once a nearby location has been loaded. ACTION_DIAL opens the dialer with the
        // number filled in and does not place the call.
        if (storePhoneEnabled){
            RSLocation location = storeExpanded.nearbyLocation;
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:"+location.locationPhone));
            startActivity(intent);
        }
    }

    public void openWebsite(){
        // Does nothing until a type-0 link has set both storeWebsite and the enabled flag.
        if(storeWebsiteEnabled){
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeWebsite));
            startActivity(intent);
            this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
        }
    }

    public void getDirections(){
        // Builds a maps URI with the destination latitude and longitude and the store name in
        // brackets, then targets the Google Maps activity by class name. Without that app
        // installed, startActivity throws ActivityNotFoundException.
        if (storeLocationEnabled){

            RSLocation location = storeExpanded.nearbyLocation;

            String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%s,%s (%s)", location.latitiude, location.longitude, storeExpanded.storeName);
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
            startActivity(intent);
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.setBuildingsEnabled(true);
        googleMap.setTrafficEnabled(true);

        RSLocation location = storeExpanded.nearbyLocation;
        addMark(location.getLatitude(), location.getLongitude());

        // The my-location layer is turned on now if permission is already granted. Otherwise
        // checkPermissions starts the prompt, and onRequestPermissionsResult turns it on if the
        // user grants it.
        if(checkPermissions()){
            setMyLocationEnabled();
        }
    }

    private boolean checkPermissions(){
        // Also triggers the permission prompt when permission is missing, so callers get false
        // plus a request that is already under way.
        boolean permissionGranted = false;
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            permissionGranted = true;
        } else {
            requestPermissions();
        }

        return permissionGranted;
    }

    private void requestPermissions(){
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_FINE_LOCATION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a result for REQUEST_FINE_LOCATION whose first entry is granted enables the layer.
        // Empty or denied results leave the map as it is.
        switch (requestCode) {
            case REQUEST_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    setMyLocationEnabled();
                }
            }
        }
    }


    /**
     * Both callers reach this method only after fine location has been granted, and it is called
     * only once googleMap has been set.
     */
    @SuppressWarnings("MissingPermission")
    private void setMyLocationEnabled(){
        // we have the permission
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        googleMap.setMyLocationEnabled(true);
    }

    public void showStoreHours(View view){
        // Hands the loaded hours list to the hours screen, so this needs storeExpanded to be
        // loaded.
        Intent intent = new Intent(this, RSStoreHoursActivity.class);
        intent.putParcelableArrayListExtra("hours", storeExpanded.hours);
        startActivity(intent);
        this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
    }

    public void openMenu(View view){
        // Reached from the menu container, which is shown only when storeMenuLink is not empty.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeExpanded.storeMenuLink));
        startActivity(intent);
        this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
    }

    public void toggleFavorite(View view){
        // The local flag is flipped and the icon changed before the server call, so the screen
        // reflects the tap at once. The add and delete callbacks further down do nothing.
        store.storeFavorite = !store.storeFavorite;

        GarteFenAPI api = GarteFenAPI.getInstance();
        if(store.storeFavorite){
            favoriteButton.setImageResource(R.drawable.heart_filled);
            api.storeFavoriteAdd(store.storeId, callbackFavorite);
        } else {
            favoriteButton.setImageResource(R.drawable.heart);
            api.storeFavoriteDelete(store.storeId, callbackFavorite);
        }

        // Need to broadcast this to all activities to keep the front end updated.
        try {
            Intent intent = new Intent("update_favorite_store");
            intent.putExtra("isFavorite", store.storeFavorite);
            intent.putExtra("storeId", store.storeId);
            LocalBroadcastManager.getInstance(RSApplication.getInstance()).sendBroadcast(intent);
        } catch ( Exception ex ) {
            // Do Nothing.
        }
    }

    public void onShareMerchant(View view){
        // The share URL is requested from the server; onShareCallback receives it and hides the
        // spinner shown here.
        Toast toast = Toast.makeText(RSApplication.getInstance(), R.string.share_generating, Toast.LENGTH_SHORT);
        toast.show();

        GarteFenAPI.getInstance().shareStore(store.storeId, callbackShare);
        showLoading();
    }

    public void checkinLocation(View view){
        // Passes the intent's store on to the check-in screen.
        Intent intent = new Intent(this, RSCheckinActivity.class);
        intent.putExtra("store",store);
        startActivity(intent);
        this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
    }

    public void recordSentiment(View view){
        // Passes the intent's store on to the sentiment screen.
        Intent intent = new Intent(this, RSMoodAddActivity.class);
        intent.putExtra("store",store);
        startActivity(intent);
        this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
    }

    /**
     * Set only by onShareFromFacebook and cleared in onShareCallback. It routes the next share
     * response to the Facebook dialog.
     */
    private boolean isShareFromFacebook = false;

    public void onShareFromFacebook(View view) {
        isShareFromFacebook = true;
        onShareMerchant(view);
    }

    public void createMessage(View view) {
        // Passes the intent's store on to the new-message screen.
        Intent intent = new Intent(this, RSMessageAddActivity.class);
        intent.putExtra("store",store);
        startActivity(intent);
        this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
    }

    /**
     * Becomes true after the first render or error and is never set back to false. Until then
     * hideLoading does nothing, so the spinner shows through the whole first load.
     */
    private boolean layoutComplete = false;
    public void showLoading(){
        initialLoad.setVisibility(View.VISIBLE);
    }

    public void hideLoading(){
        // Each call posts its own runnable that hides the spinner 2000 ms later. A reload that
        // starts inside that window can therefore lose its spinner early.
        if(layoutComplete){
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    initialLoad.setVisibility(View.GONE);
                }
            }, 2000);
        }
    }

    @Override
    public void onStoreCallback(ArrayList<RSStore> store) {

    }

    @Override
    public void onStoreDetailCallback(RSStore store) {

    }

    @Override
    public void optInSuccess() {
        api.getStoreExpanded(store.storeId, callback);
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).sendBroadcast(new Intent("update_rewards"));
        Intent intent = new Intent("update_favorite_store");

        intent.putExtra("storeId", store.storeId);
        intent.putExtra("isFavorite", true);
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).sendBroadcast(intent);
    }

    @Override
    public void optOutSuccess() {
        this.onBackPressed();
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).sendBroadcast(new Intent("update_rewards"));
        Intent intent = new Intent("update_favorite_store");

        intent.putExtra("storeId", store.storeId);
        intent.putExtra("isFavorite", false);
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).sendBroadcast(intent);
    }

    @Override
    public void onStoreExpandedDetailCallback(RSStoreExpanded storeLoaded) {
        // Store the item in a global scope variable.
        storeExpanded = storeLoaded;

        // The thumbnail URL and the name passed in with the intent are copied onto the loaded
        // store, whose page data doesn't hold them; the map marker and directions read the name.
        storeExpanded.storeThumbImageURL = store.storeThumbImageURL;
        storeExpanded.storeName = store.storeName;

        // The icon now follows the loaded store's favorite flag. toggleFavorite still flips the
        // flag on the intent's store.
        if(storeExpanded.storeFavorite){
            favoriteButton.setImageResource(R.drawable.heart_filled);
        } else {
            favoriteButton.setImageResource(R.drawable.heart);
        }

        // Load the cover image.
        Boolean coverImageIsAvailable = false;
        // The cover is requested only for a non-empty URL. Without one, the merchant placeholder
        // stays and no blur runs.
        if(storeExpanded.storeImageCoverURL != null && !storeExpanded.storeImageCoverURL.isEmpty()){
            coverImage.setImageUrl(storeExpanded.storeImageCoverURL, imageLoader, "cover", callbackImage);
            coverImageIsAvailable = true;
        }

        if(storeExpanded.about != null && !storeExpanded.about.isEmpty()){
            about.setText(storeExpanded.about);
            // Text longer than 120 characters is cut off with an ellipsis and opens the full text
            // when tapped. A 150-character description becomes tappable; one of exactly 120
            // characters does not.
            if(storeExpanded.about.length() > 120){
                about.setClickable(true);
                about.setEllipsize(TextUtils.TruncateAt.END);
                about.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getApplicationContext(), RSMoreTextActivity.class);
                                intent.putExtra("moreTitle", store.storeName);
                                intent.putExtra("moreDescription", storeExpanded.about);
                                startActivity(intent);
                                RSStoreExpandedActivity.this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
                            }
                        }
                );
            }
        } else {
            // Fallback text when the store has no description.
            about.setText("Welcome to " + store.storeName);
        }


        // Get Facebook Share Elements Ready
        FrameLayout facebookView = (FrameLayout) findViewById(R.id.facebook_share_view);

        // The Facebook like and share block appears only when a Facebook access token exists. The
        // token refresh runs in the background and is not waited for.
        if(AccessToken.getCurrentAccessToken() != null){
            // The user is logged has access to facebook.
            AccessToken.refreshCurrentAccessTokenAsync();

            facebookView.setVisibility(View.VISIBLE);
            LikeView likeView = (LikeView) findViewById(R.id.facebook_like_button);
            likeView.setLikeViewStyle(LikeView.Style.STANDARD);
            likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
            // The like button targets the Facebook page id that the loaded store supplies.
            likeView.setObjectIdAndType(storeExpanded.shareThirdPartyLinkId, LikeView.ObjectType.PAGE);

            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse("https://share.example"))
                    .build();

            ShareButton shareButton = (ShareButton)findViewById(R.id.facebook_share_button);
            shareButton.setShareContent(content);
        } else {
            facebookView.setVisibility(View.GONE);
        }

        // Configure Coupons
        if(storeExpanded.coupons.isEmpty()){
            couponTitle.setVisibility(View.GONE);
            couponContainer.setVisibility(View.GONE);
        } else {
            if(storeExpanded.coupons.size() == 1){
                // only one coupon so don't show the stacked view seperator.
                ((RSAdapter) couponListAdapter).setIsSeperatorEnabled(false);
            }

            RSStackedView mobileView = new RSStackedView();
            mobileView.coupons = storeExpanded.coupons;

            ((RSAdapter) couponListAdapter).processMobileView(mobileView);
            couponList.requestLayout();
        }

        // Configure Photos
        if(storeExpanded.photos.size() > 0){

            TextView photoTitle = (TextView) findViewById(R.id.photosTitle);
            photoTitle.setVisibility(View.VISIBLE);

            CardView photoContainer = (CardView) findViewById(R.id.photos_container);
            photoContainer.setVisibility(View.VISIBLE);

            LinearLayout photoScroll = (LinearLayout) findViewById(R.id.photoScroll);
            // A reload replaces the photos shown before.
            photoScroll.removeAllViews();

            for(int i = 0; i < storeExpanded.photos.size(); i++){
                RSPhoto photo = storeExpanded.photos.get(i);
                RSNetworkImageView imageView = new RSNetworkImageView(getApplicationContext());
                int photoHeight = 400;
                int photoWidth;

                // The aspect ratio string must parse as a float, or Float.parseFloat throws a
                // NumberFormatException.
                float ratio = Float.parseFloat(photo.aspectRatio);
                photoWidth = Math.round(ratio * photoHeight);

                // Load the image
                String imageURL = GarteFenAPI.getInstance().generateStoreImage(photo.photoTypeId, Integer.toString(photo.photoType), Integer.toString(photoWidth));
                imageView.setImageUrl(imageURL, imageLoader);

                FrameLayout layout = new FrameLayout(getApplicationContext());
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(photoWidth + 20, photoHeight);

                params.setMarginStart(20);
                layout.setClickable(true);

                // Each photo's position is stored on the photo and kept as the frame's tag, so a
                // tap opens the full-screen viewer on the whole list at that index.
                photo.index = i;
                layout.setTag(photo);
                layout.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view){
                        RSPhoto photo = (RSPhoto) view.getTag();

                        Intent intent = new Intent(getApplicationContext(), RSFullScreenImageAdapter.class);
                        intent.putExtra("photos", storeExpanded.photos);
                        intent.putExtra("index", photo.index);

                        startActivity(intent);
                        RSStoreExpandedActivity.this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
                    }
                });

                layout.setLayoutParams(params);

                layout.addView(imageView);
                photoScroll.addView(layout);
            }
        }

        TextView messageTitle = (TextView) findViewById(R.id.messageTitle);
        CardView messageContainer = (CardView) findViewById(R.id.message_container);
        FrameLayout messageContainerNew = (FrameLayout) findViewById(R.id.message_new_container);

        // A chat shows the message list. With no chat, a store that allows messages shows the
        // new-message prompt instead, and otherwise the whole message section is hidden.
        if(storeExpanded.chat != null){
            messageTitle.setVisibility(View.VISIBLE);
            messageContainer.setVisibility(View.VISIBLE);
            messageContainerNew.setVisibility(View.GONE);

            ((RSAdapter) messageListAdapter).clearClean();
            ((RSAdapter) messageListAdapter).addDataItem(storeExpanded.chat);
            messageList.requestLayout();
        } else if(storeExpanded.messagesEnabled){
            messageTitle.setVisibility(View.VISIBLE);
            messageContainerNew.setVisibility(View.VISIBLE);
            messageContainer.setVisibility(View.GONE);
        } else {
            messageTitle.setVisibility(View.GONE);
            messageContainer.setVisibility(View.GONE);
            messageContainerNew.setVisibility(View.GONE);
        }

        // Configure Events
        if(storeExpanded.events.isEmpty()){
            TextView eventsTitle = (TextView) findViewById(R.id.eventsTitle);
            eventsTitle.setVisibility(View.GONE);

            CardView eventsContainer = (CardView) findViewById(R.id.events_container);
            eventsContainer.setVisibility(View.GONE);
        } else {
            if(storeExpanded.events.size() == 1){
                // only one event so don't show the stacked view seperator.
                ((RSAdapter) eventsListAdapter).setIsSeperatorEnabled(false);
            }
            ((RSAdapter) eventsListAdapter).addData(storeExpanded.events);
            eventList.requestLayout();
        }

        // Configure Rewards
        if(storeExpanded.rewards.isEmpty()){
            if(null != rewardTitle){
                rewardTitle.setVisibility(View.GONE);
            }
            if(null != rewardContainer){
                rewardContainer.setVisibility(View.GONE);
            }
            checkinButtonContainer.setVisibility(View.GONE);
        } else {
            TextView totalVisits = (TextView) findViewById(R.id.totalVisits);
            totalVisits.setText(storeExpanded.getNumberOfVisits());

            TextView lastVisit = (TextView) findViewById(R.id.lastVisit);
            lastVisit.setText(storeExpanded.lastStoreVisit);

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();

            // getRealSize exists only from API 17. Older devices throw NoSuchMethodError here, and
            // getSize is used instead.
            try {
                display.getRealSize(size); // Available on API Level 17+
            } catch (NoSuchMethodError e) {
                display.getSize(size);
            }

            // Splits the real screen width between the two visit boxes. For example, 1080 wide
            // gives 540 each.
            totalVisitsContainer.getLayoutParams().width = size.x / 2; // Set Visit Area to half the screen.
            lastVisitsContainer.getLayoutParams().width = size.x / 2; // Set Last Area to half the screen.

            ((RSAdapter) rewardListAdapter).setParentStore(store);
            ((RSAdapter) rewardListAdapter).setParentStoreExpanded(storeExpanded);
            ((RSAdapter) rewardListAdapter).addData(storeExpanded.rewards);

            // Both buttons are hidden first and shown again only when their conditions hold, so a
            // reload reflects the current state.
            checkinButtonContainer.setVisibility(View.GONE);
            sentimentButtonContainer.setVisibility(View.GONE);

            // Get the distance from the bottom that we need based on the data.
            NestedScrollView contentView = (NestedScrollView) findViewById(R.id.store_reward_container);
            // Bottom padding is reset to 0 and raised only when check-in is possible: 155 with a
            // nearby location and 57 without one.
            contentView.setPadding(0,0,0,0);

            if(storeExpanded.canCheckin){
                checkinButtonContainer.setVisibility(View.VISIBLE);
                ViewCompat.setElevation(checkinButtonContainer, 24);

                if(storeExpanded.nearbyLocation != null){
                    contentView.setPadding(0,0,0,155);
                } else {
                    contentView.setPadding(0,0,0,57);
                }
            }

            // A visit today that the user has not yet rated asks how it was.
            if(storeExpanded.hasCheckedInToday && !storeExpanded.hasRecordedSentimentToday){
                sentimentButtonContainer.setVisibility(View.VISIBLE);
            }

            // The Bluetooth block is hidden for stores that do not use beacons.
            if(!storeExpanded.usesBeacons){
                LinearLayout bluetoothContainer = (LinearLayout) findViewById(R.id.bluetoothContainer);
                bluetoothContainer.setVisibility(View.GONE);
            }
        }

        // Get the map data.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapview);
        // Contact items stay null unless their data exists, and null items are skipped when the
        // bar is built below.
        AHBottomNavigationItem phone = null, directions = null, website = null;

        // The map and its info are hidden by default and shown only when there is a nearby
        // location.
        mapInfo.setVisibility(View.GONE);
        mapContainer.setVisibility(View.GONE);

        if(storeExpanded.nearbyLocation != null){
            try {
                // Starts the map load that ends in onMapReady. Any exception in this block, for
                // example from a missing map fragment, skips the rest of the location setup and is
                // ignored.
                mapFragment.getMapAsync(this);
                RSLocation location = storeExpanded.nearbyLocation;

                // The phone item's title is the phone number itself. The tab listener sends any
                // title other than "Directions" or "Website" to callLocation.
                phone = new AHBottomNavigationItem(storeExpanded.nearbyLocation.locationPhone, R.drawable.phone, R.color.menu_active);
                directions = new AHBottomNavigationItem("Directions", R.drawable.map, R.color.menu_active);

                storePhoneEnabled = true;
                storeLocationEnabled = true;

                mapContainer.setVisibility(View.VISIBLE);
                mapInfo.setVisibility(View.VISIBLE);
                mapInfoAddress1.setText(location.locationAddress);
                // Second address line, for example "City ST, 12345" built from the city, state and
                // zip.
                mapInfoAddress2.setText(location.locationCity + " " + location.locationState + ", " + location.locationZip);

                if(location.hasDistance){

                    mapInfoDistanceImage.setVisibility(View.VISIBLE);
                    mapInfoDistance.setVisibility(View.VISIBLE);
                    mapInfoDistance.setText(location.distanceHumanReadable);

                } else {
                    mapInfoDistanceImage.setVisibility(View.GONE);
                    mapInfoDistance.setVisibility(View.GONE);
                }

                if(location.hasDuration){

                    mapInfoTime.setVisibility(View.VISIBLE);
                    mapInfoTimeImage.setVisibility(View.VISIBLE);
                    mapInfoTime.setText(location.durationHumanReadable);

                } else {
                    mapInfoTime.setVisibility(View.GONE);
                    mapInfoTimeImage.setVisibility(View.GONE);
                }
            } catch (Exception ex){
                // Do Nothing.
            }
        }

        if(!storeExpanded.links.isEmpty()){
            for(RSLink link : storeExpanded.links){
                // Link types arrive as strings such as "0.0". Removing ".0" leaves "0", and "2.0"
                // becomes 2. Only the first type-0 link becomes the website item. It is taken out
                // of the list so the social section does not show it, and the loop stops right
                // after the removal.
                int linkType = Integer.parseInt(link.storeLinkType.replace(".0",""));
                if(linkType == 0){
                    // Set the URL and display the button.
                    storeWebsite = link.storeLinkURL;
                    website = new AHBottomNavigationItem("Website", R.drawable.external_link, R.color.menu_active);

                    storeExpanded.links.remove(link);
                    storeWebsiteEnabled = true;
                    storeExpanded.links.remove(link);
                    break;
                }
            }
        }

        // Configure Social Media Links
        if(storeExpanded.links.isEmpty()){
            socialTitle.setVisibility(View.GONE);
            socialContainer.setVisibility(View.GONE);
        } else {
            ((RSAdapter) socialListAdapter).addData(storeExpanded.links);
        }

        // The menu entry appears only when a menu link exists, labelled with the store's menu
        // title.
        if(storeExpanded.storeMenuLink != null && !storeExpanded.storeMenuLink.isEmpty()){
            FrameLayout menu = (FrameLayout) findViewById(R.id.menu_container);
            menu.setVisibility(View.VISIBLE);

            TextView menuTitle = (TextView) findViewById(R.id.menuTitle);
            menuTitle.setText(storeExpanded.storeMenuTitle);
        }

        if(storeExpanded.hours != null && storeExpanded.hours.size() > 0){
            FrameLayout hours = (FrameLayout) findViewById(R.id.hours_container);
            hours.setVisibility(View.VISIBLE);

            TextView hoursTitle = (TextView) findViewById(R.id.hoursTitle);

            // A missing todaysHours, or an open time containing "null", shows as closed.
            // Otherwise, isOpenNow chooses between labels like "Open Now: 9:00 - 17:00" and "Open
            // Today: …".
            if(storeExpanded.todaysHours != null && !storeExpanded.todaysHours.openTime.contains("null")){
                if(storeExpanded.todaysHours.isOpenNow){
                    hoursTitle.setText("Open Now: " + storeExpanded.todaysHours.openTime + " - " + storeExpanded.todaysHours.closeTime);
                } else {
                    hoursTitle.setText("Open Today: " + storeExpanded.todaysHours.openTime + " - " + storeExpanded.todaysHours.closeTime);
                }
            } else {
                hoursTitle.setText("Closed Today");
            }
        }

        // Force the scroll view to update;
        storeContent.requestLayout();

        // Build bottom navigation menu
        contactBar.removeAllItems();

        if(phone != null) {
            contactBar.addItem(phone);
        }
        if(directions != null) {
            contactBar.addItem(directions);
        }
        if(website != null) {
            contactBar.addItem(website);
        }

        contactBar.setDefaultBackgroundColor(getResources().getColor(R.color.menu_light_background));
        contactBar.setAccentColor(getResources().getColor(R.color.menu_light_active));
        contactBar.setInactiveColor(getResources().getColor(R.color.menu_light_inactive));
        contactBar.setNotificationBackgroundColor(getResources().getColor(R.color.menu_notification));

        // Keeps the contact bar fixed instead of sliding with scrolling.
        contactBar.setBehaviorTranslationEnabled(false);

        // Manage titles
        contactBar.setForceTint(false);
        contactBar.setForceTitlesDisplay(true);
        contactBar.setColored(false);
        contactBar.setUseElevation(true, 14);

        // Set our listener.
        contactBar.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override public boolean onTabSelected(int position, boolean wasSelected) {

                AHBottomNavigationItem item = contactBar.getItem(position);

                if(item.getTitle(null).equalsIgnoreCase("Directions")){
                    getDirections();
                } else if(item.getTitle(null).equalsIgnoreCase("Website")){
                    openWebsite();
                } else {
                    callLocation();
                }
                return true;
            }
        });

        // Unhide the main view.
        storeRewardContainer.setVisibility(View.VISIBLE);

        // Setting the flag before hideLoading is what lets this first call actually hide the
        // spinner.
        layoutComplete = true;
        hideLoading();
    }

    @Override
    public void onAPIErrorCallback(String error){
        layoutComplete = true;
        hideLoading();
        RSApplication.getInstance().toastWarning(this, error);
    }

    @Override
    public void onFavoriteCallback(RSStackedView favorites) {

    }

    @Override
    public void onFavoriteStoreAddCallback(Boolean success) {

    }

    @Override
    public void onFavoriteStoreDeleteCallback(Boolean success) {

    }

    @Override
    public void onFavoriteCouponAddCallback(Boolean success) {

    }

    @Override
    public void onFavoriteCouponDeleteCallback(Boolean success) {

    }

    /**
     * Blurs whatever the cover view currently shows, with radius 6 and sampling 8. The blurred
     * image becomes the collapsing toolbar's scrim and, for stores with rewards, is saved to
     * app-private storage.
     */
    private class blurCover extends AsyncTask<Void, Void, Void> {

        Drawable imageBlur;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... records) {
            // Runs on the background thread. The blur result is kept in the field for
            // onPostExecute, which runs on the main thread.
            imageBlur = Blurry.with(RSStoreExpandedActivity.this).radius(6).sampling(8).capture(RSStoreExpandedActivity.this.coverImage).generate();
            return null;
        }

        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(Void result) {
            // Replaces the transparent scrim set in onCreate, so the toolbar shows the blur when
            // collapsed.
            RSStoreExpandedActivity.this.collapsingToolbarLayout.setContentScrim(imageBlur);

            // Only cache if have rewards to redeem.
            if(RSStoreExpandedActivity.this.storeExpanded.rewards.size() > 0){
                // The cast requires the blur to return a BitmapDrawable; any other drawable type
                // throws ClassCastException here.
                Bitmap bitmap = ((BitmapDrawable)imageBlur).getBitmap();

                try {
                    // Every store writes the same file name, so the file always holds the last
                    // cover saved. Write errors are printed and otherwise ignored.
                    FileOutputStream outStream =  RSStoreExpandedActivity.this.openFileOutput("store_cover.png", Context.MODE_PRIVATE);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                    outStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Hides the spinner once more after the blur, still subject to the layoutComplete
            // check and the 2000 ms delay.
            hideLoading();
        }

    }
}
