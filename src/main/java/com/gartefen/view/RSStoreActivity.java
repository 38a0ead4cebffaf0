/*
 * Lists the coupons of the store passed in the "store" intent extra, loading them once on create
 * and again on each pull-to-refresh. Both requests go through GarteFenAPI with an RSResponseCoupon
 * wrapping this activity, so results arrive in onCouponForStoreCallback or onAPIErrorCallback.
 * Those handlers stop the initial spinner and the refresh animation, then either fill the adapter
 * or show the empty-list text.
 */
package com.gartefen.view;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.gartefen.R;
import com.gartefen.adapters.RSAdapter;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSCoupon;
import com.gartefen.api.model.RSStackedView;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.response.RSResponseCoupon;
import com.gartefen.api.response.RSResponseCouponI;

public class RSStoreActivity extends RSBaseActivity implements RSResponseCouponI {

    private MaterialRefreshLayout refreshLayout;
    private RecyclerView mListView;
    private RSAdapter adapter;

    private ProgressBar initialLoad;

    private TextView noStoresText;

    private GarteFenAPI api;
    private RSResponseCoupon callback;

    private RSStore store;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.rs_activity_store_detail);

        // The launching intent must carry a parcelable "store"; its storeName and storeId are read
        // below and on every refresh.
        store = this.getIntent().getParcelableExtra("store");

        initialLoad = (ProgressBar) findViewById(R.id.inital_load_store_detail);
        // Any exception while tinting the spinner is ignored, leaving its default color.
        try {
            initialLoad.getIndeterminateDrawable().setColorFilter(RSApplication.getPrimaryColorStd(), PorterDuff.Mode.SRC_ATOP);
        } catch (Exception exception) {

        }

        noStoresText = (TextView) findViewById(R.id.noCouponsText);


        setupToolbar(store.storeName);
        // Setup the listener to handle the callbacks from the api
        callback = new RSResponseCoupon(this);
        // Setup the api instance
        api = GarteFenAPI.getInstance();
        //now populate the coupons for this store
        api.getStoreCoupons(store.storeId, callback);

        //Kick off the swipe layout
        refreshLayout = (MaterialRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // The pull animation uses the app's primary color as a wave and sits beside the content
        // rather than over it.
        refreshLayout.setWaveColor(RSApplication.getPrimaryColorStd());
        refreshLayout.setIsOverLay(false);

        refreshLayout.setWaveShow(true);
        refreshLayout.setShowProgressBg(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // A refresh repeats the same store request; the animation stops when either
                // callback calls finishRefresh.
                api.getStoreCoupons(store.storeId, callback);
            }
        });

        // setup the adapter
        adapter = new RSAdapter(this);
        // The adapter receives a parent-activity class name string and this store.
        adapter.setParentActivity("com.gartefen.view.CategoryDetailActivity");
        adapter.setParentStore(store);
        mListView = (RecyclerView) findViewById(R.id.hotDealsListView);

        mListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mListView.setItemAnimator(new DefaultItemAnimator());
        mListView.setAdapter(adapter);
        mListView.setNestedScrollingEnabled(false);
        mListView.setHasFixedSize(false);

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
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
        // finishRefresh is also called after the initial load, when no refresh was started, so
        // both result paths share this code.
        refreshLayout.finishRefresh();
        initialLoad.setVisibility(View.GONE);
        // Zero coupons shows the empty-list text and clears any earlier rows; otherwise the text
        // is hidden and the adapter builds rows from the result.
        if(coupons.coupons.size() == 0){
            noStoresText.setVisibility(View.VISIBLE);
            adapter.clearClean();
        }else{
            noStoresText.setVisibility(View.GONE);
            adapter.processMobileView(coupons);
        }
    }

    @Override
    public void onAPIErrorCallback(String error) {
        // On error both loading indicators are stopped and the message is toasted; the list and
        // empty-list text keep their last state.
        initialLoad.setVisibility(View.GONE);
        refreshLayout.finishRefresh();
        Toast.makeText(RSApplication.getInstance(), error, Toast.LENGTH_SHORT).show();
    }
}
