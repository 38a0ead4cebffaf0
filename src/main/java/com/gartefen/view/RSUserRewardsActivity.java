/*
 * Shows the user's rewards in a vertical list, fetched through GarteFenAPI.getUserRewards with one
 * shared callback that reports back to this activity. onUserRewards fills the adapter, ends any
 * refresh indicator and toggles the empty-list text, while onAPIErrorCallback shows the message as
 * a toast and also ends the indicators. Reloads come from pull-to-refresh, an "update_rewards"
 * local broadcast, and onResume when the last recorded sync is at least three hours old. The
 * broadcast receiver is registered in onCreate and must stay paired with the unregister in
 * onDestroy.
 */
package com.gartefen.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.gartefen.R;
import com.gartefen.adapters.RSUserRewardAdapter;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSHighlightStackedView;
import com.gartefen.api.model.RSReward;
import com.gartefen.api.model.RSRewardCode;
import com.gartefen.api.model.RSUserRewardsView;
import com.gartefen.api.response.RSResponseReward;
import com.gartefen.api.response.RSResponseRewardI;
import com.gartefen.util.RSSyncManagementUtil;
import com.gartefen.util.RSSyncTimeSince;

public class RSUserRewardsActivity extends RSBaseActivity implements RSResponseRewardI {
    private RSUserRewardAdapter adapter;
    private RecyclerView mListView;
    private RSResponseReward callback;
    private TextView noMerchantOffers;
    private MaterialRefreshLayout refreshLayout;
    private ProgressBar initialLoad;
    private static final String VIEW_ID = "user_rewards";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any request so every getUserRewards call here shares it; it is given this
        // activity as its RSResponseRewardI target.
        callback = new RSResponseReward(this);
        setContentView(R.layout.rs_activity_rewards_user);
        setupToolbar("Your Rewards");

        initialLoad = (ProgressBar)findViewById(R.id.inital_load_hot_deals);
        noMerchantOffers = (TextView)findViewById(R.id.noMerchantOffers);
        try {
            // Tinting is wrapped in a try so a failure only leaves the spinner in its default
            // color.
            initialLoad.getIndeterminateDrawable().setColorFilter(RSApplication.getPrimaryColorStd(), PorterDuff.Mode.SRC_ATOP);
        }catch (Exception e){}

        // The first load runs without the spinner; only checkUpdates makes it visible.
        initialLoad.setVisibility(View.GONE);
        refreshLayout = (MaterialRefreshLayout)findViewById(R.id.swipeRefreshLayout);

        refreshLayout.setWaveColor(RSApplication.getPrimaryColorStd());
        refreshLayout.setIsOverLay(false);
        refreshLayout.setWaveShow(true);
        refreshLayout.setShowProgressBg(false);

        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                GarteFenAPI.getInstance().getUserRewards(callback);
            }
        });

        // Registered on the application-wide manager, so without the matching unregister in
        // onDestroy the receiver would keep this activity reachable after it is destroyed.
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(mMessageReceiver,
                new IntentFilter("update_rewards"));

        adapter = new RSUserRewardAdapter(this);

        mListView = (RecyclerView) findViewById(R.id.hotDealsListView);
        mListView.setLayoutManager(new LinearLayoutManager(RSApplication.getInstance().getContext(), LinearLayoutManager.VERTICAL, false));

        mListView.setItemAnimator(new DefaultItemAnimator());
        mListView.setAdapter(adapter);
        mListView.setNestedScrollingEnabled(false);
        mListView.setHasFixedSize(false);

        // Initial fetch; onResume follows onCreate and may request again if the saved sync is
        // three or more hours old.
        GarteFenAPI.getInstance().getUserRewards(callback);
    }

    // Reloads when the last sync of this view is at least three hours old.
    public void checkUpdates(){
        RSSyncTimeSince since = RSSyncManagementUtil.getTimeSinceSync(VIEW_ID);
        // For example, 2 hours since sync does nothing, while 3 hours triggers a reload and
        // restarts the window.
        if (since.hours >= 3){
            if (refreshLayout != null) {
                initialLoad.setVisibility(View.VISIBLE);
                GarteFenAPI.getInstance().getUserRewards(callback);
                // The sync time is saved when the request is sent, not when it succeeds, so a
                // failed request still postpones the next automatic reload by three hours.
                RSSyncManagementUtil.saveViewSync(VIEW_ID);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkUpdates();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits delivery to this action; the check compares it ignoring
            // case.
            if (intent.getAction().equalsIgnoreCase("update_rewards")) {
                try {
                    GarteFenAPI.getInstance().getUserRewards(callback);
                } catch (Exception e) {
                }
            }
        }
    };

    @Override
    public void onLocalMerchantsListView(RSHighlightStackedView stores) {
        //Do nothing. Callback.
    }

    @Override
    public void onUserRewards(RSUserRewardsView rewards) {
        // The adapter is updated before the indicators are cleared; an empty rewards list then
        // shows the noMerchantOffers text instead of a blank list.
        adapter.processRewards(rewards);
        refreshLayout.finishRefresh();
        initialLoad.setVisibility(View.GONE);

        if (rewards.rewards.isEmpty()){
            noMerchantOffers.setVisibility(View.VISIBLE);
        }else {
            noMerchantOffers.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReward(RSReward reward) {

    }

    @Override
    public void onRewardCount(int count) {

    }

    @Override
    public void onRewardCode(RSRewardCode code) {

    }

    @Override
    public void onAPIErrorCallback(String message) {
        // The message is shown as given, using the application context.
        Toast.makeText(RSApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
        initialLoad.setVisibility(View.GONE);
        // Ending the refresh here keeps a failed pull-to-refresh from leaving the wave animation
        // running.
        refreshLayout.finishRefresh();
    }
}
