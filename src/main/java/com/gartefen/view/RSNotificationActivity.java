/*
 * Shows a loading screen while a notification's or a link's content is fetched, then hands the
 * result on. onCreate reads the type, id, title and body extras and calls applyLink or
 * getNotificationContent; both answers end in onCouponsCallback. That method checks stores,
 * coupons, events, advertisements, message, external link and check-in in that order and acts only
 * on the first one present, taking the first element of a list. An error stops the loading views,
 * leaves the screen and shows a toast, and pull to refresh repeats the fetch.
 */
package com.gartefen.view;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartefen.R;
import com.gartefen.adapters.RSAdapter;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSAdvertisement;
import com.gartefen.api.model.RSCoupon;
import com.gartefen.api.model.RSEvent;
import com.gartefen.api.model.RSReferral;
import com.gartefen.api.model.RSStackedView;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.response.RSResponseCoupon;
import com.gartefen.api.response.RSResponseCouponI;
import com.gartefen.api.response.RSResponseMetric;
import com.gartefen.api.response.RSResponseMetricI;
import com.gartefen.api.response.RSResponseReferral;
import com.gartefen.api.response.RSResponseReferralI;

/**
 * Opens from a notification and fetches the content named by type and type id, or from a link
 * (the "referral" extra) and fetches what the link leads to. It then forwards to the screen for
 * the first item found.
 */
public class RSNotificationActivity extends RSBaseActivity implements
        RSResponseCouponI,
        RSResponseReferralI,
        SwipeRefreshLayout.OnRefreshListener,
        RSResponseMetricI{

    public static final String NOTIFICATION_TYPE = "notificationType";

    public static final String NOTIFICATION_TYPE_ID = "notificationTypeId";

    /**
     * Type value for mood requests: when notificationType equals it, ignoring case, and a store
     * comes back, RSMoodAddActivity opens instead of a store screen.
     */
    public static final String NOTFICICATION_TYPE_MOOD = "700";

    public static final String INTENT_PAGE_TITLE = "notificationTitle";

    public static final String INTENT_PAGE_BODY = "notificationBody";

    public static final String INTENT_REFERRAL = "referral";

    // misc
    private RSResponseCoupon callback;
    /**
     * Used only to record an advertisement click; onMetricRecordCallback ignores the result.
     */
    private RSResponseMetric callbackMetric;
    private String notificationType;
    private String notificationTypeId;
    private String notificationTitle;
    private String notificationBody;

    // UI elements
    private SwipeRefreshLayout refreshLayout;
    private TextView userMessage;
    private RecyclerView mListView;

    // data elements
    private RSStackedView mobileView;
    private RSAdapter adapter;
    /**
     * First-load spinner, tinted in onCreate and hidden when an error arrives.
     */
    private ProgressBar initialLoad;


    @Override
    public void onRefresh() {
        // reuse the loaded view if there is one, otherwise fetch the content again
        if (mobileView != null){
            adapter.processMobileView(mobileView);
        } else {
            // Fetches by type and id, even when the screen was first opened from a link.
            GarteFenAPI.getInstance().getNotificationContent(
                    notificationType,
                    notificationTypeId,
                    callback);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rs_activity_notification);

        Intent intent = getIntent();

        notificationType = intent.getStringExtra(NOTIFICATION_TYPE);
        notificationTypeId = intent.getStringExtra(NOTIFICATION_TYPE_ID);
        notificationTitle = intent.getStringExtra(INTENT_PAGE_TITLE);
        notificationBody = intent.getStringExtra(INTENT_PAGE_BODY);

        // Made once, so the first fetch and any refresh share the same callback.
        callback = new RSResponseCoupon(this);
        callbackMetric = new RSResponseMetric(this);

        // inital screen
        initialLoad = (ProgressBar) findViewById(R.id.inital_load_store_detail); // initial
        // Tinting is best effort; a failure keeps the default spinner.
        try {
            initialLoad.getIndeterminateDrawable().setColorFilter(
                    RSApplication.getPrimaryColorStd(), PorterDuff.Mode.SRC_ATOP);
        }
        catch (Exception ex) {
            // do nothing..
        }

        // toolbar
        setupToolbar(notificationTitle);

        // pull to refresh
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        // Both entries are the primary colour, so the refresh spinner shows a single colour.
        refreshLayout.setColorSchemeColors(
                RSApplication.getPrimaryColorStd(),
                RSApplication.getPrimaryColorStd());

        userMessage = (TextView) findViewById(R.id.userMessage);
        // The body shows only when non-empty; otherwise userMessage keeps its layout visibility.
        if (notificationBody != null && notificationBody.length() > 0) {
            userMessage.setText(notificationBody);
            userMessage.setVisibility(View.VISIBLE);
        }

        // setup adapter
        adapter = new RSAdapter(this);
        adapter.setIsExpandedRewardView(true);

        // setup listview
        mListView = (RecyclerView)findViewById(R.id.hotDealsListView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mListView.setLayoutManager(linearLayoutManager);
        mListView.setItemAnimator(new DefaultItemAnimator());
        mListView.setAdapter(adapter);
        mListView.setNestedScrollingEnabled(false);
        mListView.setHasFixedSize(false);

        // go get the data
        String referral = intent.getStringExtra(INTENT_REFERRAL);
        // A link takes priority: with a "referral" extra, the type and id are not used for the
        // first fetch.
        if (referral != null) {
            GarteFenAPI.getInstance().applyLink(referral, new RSResponseReferral(this));
        } else {
            GarteFenAPI.getInstance().getNotificationContent(
                    notificationType,
                    notificationTypeId,
                    callback);
        }
        // Show the pull-to-refresh spinner while the first request runs.
        refreshLayout.setRefreshing(true);

        // Keep the soft keyboard hidden whenever this window gains focus.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onCouponsCallback(RSStackedView coupons) {
        // Leave through onBackPressed first, then start the target, so this screen only relays.
        // Branches run in order and only the first match acts: a link answer with both stores and
        // a redeem URL opens the store and ignores the URL.
        onBackPressed();

        // figure out what is in here
        if (coupons.stores.size() > 0 ) {
            // we have a store
            RSStore localStore = coupons.stores.get(0);

            // For the mood type the first store goes to RSMoodAddActivity; otherwise storeIsLocal
            // chooses the expanded store screen (with any check-in) or the plain store screen.
            if (NOTFICICATION_TYPE_MOOD.equalsIgnoreCase(notificationType)) {
                Intent intent = new Intent(this, RSMoodAddActivity.class);
                intent.putExtra("store", localStore);
                startActivity(intent);

                // Each in-app screen started below gets this same slide animation.
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
            }
            else if (localStore.storeIsLocal) {
                // launch activity
                Intent intent = new Intent(this, RSStoreExpandedActivity.class);

                // put store in intent
                intent.putExtra("store", localStore);
                // The check-in is passed on only when the answer has one.
                if (coupons.checkin != null) {
                    intent.putExtra("checkin", coupons.checkin);
                }

                startActivity(intent);

                // animate
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
            }
            else {
                // launch activity
                Intent intent = new Intent(this, RSStoreActivity.class);

                // put store in intent
                intent.putExtra("store", localStore);
                startActivity(intent);

                // animate
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
            }

        } else if (coupons.coupons.size() > 0) {
            // we have a coupon
            RSCoupon couponSelected = coupons.coupons.get(0);

            // First coupon only; any further coupons in the answer are ignored.
            Intent intent = new Intent(this, RSCouponDetailActivity.class);

            // put coupon in intent
            intent.putExtra("coupon", couponSelected );
            startActivity(intent);

            // animate
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);

        } else if (coupons.events.size() > 0) {
            // we have event
            RSEvent eventSelected = coupons.events.get(0);

            Intent intent = new Intent(this, RSEventActivity.class);

            // put event in intent
            intent.putExtra("event", eventSelected );
            if (coupons.checkin != null) {
                intent.putExtra("checkin", coupons.checkin);
            }

            startActivity(intent);

            // animate
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);

        } else if (coupons.advertisements.size() > 0) {
            // we have ad.
            RSAdvertisement advertisementSelected = coupons.advertisements.get(0);

            // The click is recorded before the link is checked, so it is recorded even when the
            // link is empty; the metric result is not used here.
            GarteFenAPI.getInstance().recordMetric("advertisingClick",
                    advertisementSelected.adRecordLink,
                    callbackMetric);

            // Open the ad link in an outside viewer only when it is non-empty; otherwise nothing
            // opens after leaving.
            if (advertisementSelected.adRecordLink != null && !advertisementSelected.adRecordLink.isEmpty()) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(advertisementSelected.adRecordLink));
                startActivity(browserIntent);
            }
        } else if (coupons.message != null) {
            // we have a new message.  hit message page
            Intent intent = new Intent(getApplicationContext(), RSMessageDetailActivity.class);

            // put message in intent
            intent.putExtra("chat", coupons.message);
            startActivity(intent);

            // animate
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
        } else if (coupons.externalLink != null) {

            // The page opens inside the app in RSNotificationLinkActivity, titled with the
            // notification's title extra rather than anything from the answer.
            Intent intent = new Intent(getApplicationContext(), RSNotificationLinkActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.putExtra(RSNotificationLinkActivity.INTENT_WEB_URL, coupons.externalLink);
            intent.putExtra(RSNotificationLinkActivity.INTENT_WEB_PAGE_TITLE, notificationTitle);

            startActivity(intent);

            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
        } else if (coupons.checkin != null) {
            // A check-in alone gives only a toast of its answerMessage: success when hasNewReward
            // is set, warning otherwise.
            if (coupons.checkin.hasNewReward) {
                RSApplication.getInstance().toastSuccess(
                        RSApplication.getInstance().getToastActivity(),
                        coupons.checkin.answerMessage);
            } else {
                RSApplication.getInstance().toastWarning(
                        RSApplication.getInstance().getToastActivity(),
                        coupons.checkin.answerMessage);
            }
        }
    }

    /**
     * A link's stores and coupons are routed as a notification's, and its page as the external link.
     */
    @Override
    public void onReferralCallback(RSReferral referral) {
        RSStackedView linked = new RSStackedView();
        linked.stores = referral.stores;
        linked.coupons = referral.coupons;
        linked.externalLink = referral.redeemURL;
        // Routing then follows the same order, so stores win over coupons and both win over the
        // redeem URL.
        onCouponsCallback(linked);
    }

    @Override
    public void onMetricRecordCallback(Boolean res) {

    }

    /**
     * The remaining coupon callbacks are not used by this screen and do nothing.
     */
    @Override
    public void onCouponDetailCallback(RSCoupon coupon) {

    }

    @Override
    public void onCouponForStoreCallback(RSStackedView coupons) {

    }

    @Override
    public void onAddCouponCallback(Boolean response) {
        // do nothing
    }

    @Override
    public void onShareURLCallback(String shareURL) {

    }

    @Override
    public void onAPIErrorCallback(String error) {
        // Stop both loading indicators, leave the screen, then show the error as a warning toast
        // on this activity.
        initialLoad.setVisibility(ProgressBar.GONE);
        refreshLayout.setRefreshing(false);

        onBackPressed();

        RSApplication.getInstance().toastWarning(this, error);
    }
}
