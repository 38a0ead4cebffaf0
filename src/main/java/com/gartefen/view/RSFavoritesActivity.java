/*
 * Lists the user's favorites in a sectioned RecyclerView with pinned section headers, reusing the
 * store-detail layout and its list and empty-text ids. Favorites are requested once in onCreate
 * and again on each pull-to-refresh, both through the same RSResponseFavorite callback. The
 * success and error handlers both stop the refresh animation and hide the first-load spinner. On
 * success, onFavoriteCallback either fills the adapter or shows the empty-state hint.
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
import com.gartefen.adapters.PinnedSectionDecoration;
import com.gartefen.adapters.RSAdapter;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSStackedView;
import com.gartefen.api.response.RSResponseFavorite;
import com.gartefen.api.response.RSResponseFavoriteI;

public class RSFavoritesActivity extends RSBaseActivity implements RSResponseFavoriteI {

    private RSResponseFavorite callback;
    private RecyclerView mListView;
    private RSAdapter adapter;
    private TextView noStoresText;
    private MaterialRefreshLayout refreshLayout;
    private ProgressBar initialLoad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set View
        this.setContentView(R.layout.rs_activity_store_detail);

        getIntent();
        initialLoad = (ProgressBar) findViewById(R.id.inital_load_store_detail);

        // If coloring throws, the exception is ignored and the spinner keeps its default color.
        try {
            initialLoad.getIndeterminateDrawable().setColorFilter(RSApplication.getPrimaryColorStd(), android.graphics.PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {}

        noStoresText = (TextView) findViewById(R.id.noCouponsText);
        noStoresText.setText("Click the heart next to coupons and stores to add to favorites");

        setupToolbar("Favorites");

        // Get the favorites
        callback = new RSResponseFavorite(this);
        // First load. Pull-to-refresh reuses this callback, so both kinds of reply arrive in
        // onFavoriteCallback or onAPIErrorCallback.
        GarteFenAPI.getInstance().getFavorites(callback);

        // PULL TO REFRESH
        refreshLayout = (MaterialRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setWaveColor(RSApplication.getPrimaryColorStd());
        refreshLayout.setIsOverLay(false);
        refreshLayout.setWaveShow(true);
        refreshLayout.setShowProgressBg(false);


        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                GarteFenAPI.getInstance().getFavorites(callback);
            }
        });


        adapter = new RSAdapter(this);
        adapter.setUsesSections(true);
        adapter.setIsForceStoreFavorites(true);

        adapter.setRemoveFromView(true);
        mListView = (RecyclerView) findViewById(R.id.hotDealsListView);
        mListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The pinned headers depend on the adapter using sections, which is turned on above.
        mListView.addItemDecoration(new PinnedSectionDecoration());
        mListView.setItemAnimator(new DefaultItemAnimator());
        mListView.setAdapter(adapter);
        mListView.setNestedScrollingEnabled(false);
        mListView.setHasFixedSize(false);


        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onFavoriteStoreAddCallback(Boolean response) {

    }

    @Override
    public void onFavoriteStoreDeleteCallback(Boolean response) {

    }

    /**
     * Emptiness is judged only by favorites.coupons. Zero coupons clears the adapter and shows the
     * hint; any coupons pass the whole RSStackedView to the adapter.
     */
    @Override
    public void onFavoriteCallback(RSStackedView favorites) {
        refreshLayout.finishRefresh();
        initialLoad.setVisibility(View.GONE);
        if (favorites.coupons.size() == 0) {
            noStoresText.setVisibility(View.VISIBLE);
            adapter.clearClean();
        } else {
            noStoresText.setVisibility(View.GONE);
            adapter.processMobileView(favorites);
        }
    }

    @Override
    public void onFavoriteCouponAddCallback(Boolean response) {

    }

    @Override
    public void onFavoriteCouponDeleteCallback(Boolean response) {

    }

    /**
     * Both the first load and a refresh end here on failure, so both indicators are stopped before
     * the toast.
     */
    @Override
    public void onAPIErrorCallback(String error) {
        initialLoad.setVisibility(View.GONE);
        refreshLayout.finishRefresh();
        Toast.makeText(RSApplication.getInstance(), error, Toast.LENGTH_SHORT).show();
    }

}
