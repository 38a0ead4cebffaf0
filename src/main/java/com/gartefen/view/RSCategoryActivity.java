/*
 * Lists the stores of one category, which arrives in the intent as a parcelable RSCategory.
 * onCreate themes the progress bar and the pull-to-refresh layout, sets up a vertical RecyclerView
 * backed by RSAdapter, then requests the stores for the category id. Pull-to-refresh sends the
 * same request through the same RSResponseCategory callback, so the first load and every refresh
 * return through onCategoryStoresCallback. That callback feeds the adapter, stops both loading
 * indicators and toggles the "No Stores" text. An error also stops both indicators and shows a
 * toast.
 */
package com.gartefen.view;

import android.content.Intent;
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
import com.gartefen.api.model.RSCategory;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.response.RSResponseCategory;
import com.gartefen.api.response.RSResponseCategoryI;

import java.util.ArrayList;

public class RSCategoryActivity extends RSBaseActivity implements RSResponseCategoryI {

    private ProgressBar initialLoad;
    private RSResponseCategory callback;
    private RecyclerView mListView;
    private RSAdapter adapter;
    private TextView noStores;
    private RSCategory category;
    private MaterialRefreshLayout refreshLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rs_activity_category_stores);

        //pull the category out of the intent
        Intent i = getIntent();
        // The category must be present: its name is read for the toolbar title and its id for
        // every store request below.
        category = (RSCategory) i.getParcelableExtra("category");

        //update the progress bar to the theme color
        initialLoad = (ProgressBar) findViewById(R.id.inital_load_category_stores);
        // If tinting the indeterminate drawable throws, the exception is swallowed and the bar
        // keeps its default color.
        try {

            initialLoad.getIndeterminateDrawable().setColorFilter(RSApplication.getPrimaryColorStd(), android.graphics.PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {}


        //setup actionbar
        setupToolbar(RSAdapter.upperCaseAllFirst(category.categoryName));

        //initialize relevant solutions api
        callback = new RSResponseCategory(this);

        //set the "No Stores" text to hidden
        noStores = (TextView) findViewById(R.id.noStoresText);
        noStores.setVisibility(View.GONE);


        //setup refresh layout
        refreshLayout = (MaterialRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        //set the refresh layout to match the theme
        refreshLayout.setWaveColor(RSApplication.getPrimaryColorStd());
        refreshLayout.setIsOverLay(false);
        refreshLayout.setWaveShow(true);
        refreshLayout.setShowProgressBg(false);

        //pull to refresh
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {

                // A refresh reuses the initial request and callback, so its results take the same
                // path as the first load.
                GarteFenAPI.getInstance().getStoresForCategory(category.categoryId, callback);
            }
        });

        //setup the recycler view
        adapter = new RSAdapter(this);
        mListView = (RecyclerView) findViewById(R.id.categoryStoresListView);

        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mListView.setLayoutManager(llm);
        mListView.setItemAnimator(new DefaultItemAnimator());
        mListView.setAdapter(adapter);
        mListView.setNestedScrollingEnabled(false);
        mListView.setHasFixedSize(false);

        //keep the soft keyboard hidden
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // This is the initial load; initialLoad stays visible until the first result or error
        // arrives.
        GarteFenAPI.getInstance().getStoresForCategory(category.categoryId, callback);
    }

    //not used on this view
    @Override
    public void onCategoriesCallback(ArrayList<RSCategory> rsCategorieList) {

    }

    //add category stores in the ListView, show "No Stores" if empty
    @Override
    public void onCategoryStoresCallback(ArrayList<RSStore> rsStoreList) {

        // Every result is handed to the adapter, including an empty list, before the empty check
        // below.
        adapter.addData(rsStoreList);

        // finishRefresh runs on every result, even the initial load when no pull-to-refresh is
        // active.
        refreshLayout.finishRefresh();
        initialLoad.setVisibility(View.GONE);

        // Example: an empty result shows "No Stores", and a later refresh returning two stores
        // hides it again.
        if (rsStoreList.isEmpty()) {

            noStores.setVisibility(View.VISIBLE);
        } else {

            noStores.setVisibility(View.GONE);
        }
    }

    //Hide pull to refresh; Hide inital load; Show error message
    public void onAPIErrorCallback(String message) {

        // Both indicators are cleared on error as well, so neither a pull-to-refresh nor the
        // initial spinner is left running.
        refreshLayout.finishRefresh();
        initialLoad.setVisibility(View.GONE);
        Toast.makeText(RSApplication.getInstance(), message, Toast.LENGTH_LONG).show();
    }
}
