/*
 * Shows one reward from the intent and asks the server for its code at the given store. The redeem
 * button appears only when the server says the reward can be redeemed. Redeeming disables the
 * button and, once it completes, broadcasts reward-list refreshes, asks the application to refresh
 * the badge count and closes. An error re-enables the button and shows the message. The activity
 * is its own callback for both requests.
 */
package com.gartefen.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartefen.R;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSHighlightStackedView;
import com.gartefen.api.model.RSReward;
import com.gartefen.api.model.RSRewardCode;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.model.RSStoreExpanded;
import com.gartefen.api.model.RSUserRewardsView;
import com.gartefen.api.response.RSResponseReward;
import com.gartefen.api.response.RSResponseRewardI;
import com.gartefen.api.response.RSResponseVoid;
import com.gartefen.api.response.RSResponseVoidI;

/**
 * Shows a reward with the code the server issues for it, and redeems it when the user confirms.
 * Extras: "reward" (RSReward), and the store it belongs to as "store" (RSStore) or
 * "storeExpanded" (RSStoreExpanded).
 */
public class RSRewardCheckActivity extends RSBaseActivity implements RSResponseRewardI, RSResponseVoidI {

    private RSReward reward;
    private String storeId;
    private TextView rewardCode;
    private Button redeemButton;
    private ProgressBar loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rs_activity_reward_check);
        setupToolbar("Reward");

        Intent intent = getIntent();
        reward = intent.getParcelableExtra("reward");
        RSStore store = intent.getParcelableExtra("store");
        RSStoreExpanded storeExpanded = intent.getParcelableExtra("storeExpanded");
        // The "store" extra wins; when neither store extra is present, storeExpanded is null and
        // this line throws.
        storeId = store != null ? store.storeId : storeExpanded.storeId;

        ((TextView) findViewById(R.id.reward_title)).setText(reward.rewardTitle);
        ((TextView) findViewById(R.id.reward_limitations)).setText(reward.rewardLimitations);
        rewardCode = (TextView) findViewById(R.id.reward_code);
        loading = (ProgressBar) findViewById(R.id.inital_load);
        redeemButton = (Button) findViewById(R.id.redeem_button);
        redeemButton.setBackgroundColor(RSApplication.getPrimaryColorStd());
        // Kept hidden until onRewardCode learns that the reward can be redeemed.
        redeemButton.setVisibility(View.GONE);

        // The answer arrives in onRewardCode, or in onAPIErrorCallback on failure.
        GarteFenAPI.getInstance().getRedeemCode(reward.rewardId, storeId, new RSResponseReward(this));
    }

    @Override
    public void onRewardCode(RSRewardCode code) {
        loading.setVisibility(View.GONE);
        rewardCode.setText(code.rewardCode);
        // The flag may be null; null and false both replace the code with the not-yet message, so
        // a code is shown only for a redeemable reward.
        if (code.rewardCanBeRedeemed != null && code.rewardCanBeRedeemed) {
            redeemButton.setVisibility(View.VISIBLE);
        } else {
            rewardCode.setText("This reward can't be redeemed yet.");
        }
    }

    /**
     * Takes a View so a layout onClick attribute can call it; the button is disabled first so it
     * cannot send a second redeem while the request runs.
     */
    public void redeemReward(View view) {
        redeemButton.setEnabled(false);
        loading.setVisibility(View.VISIBLE);
        GarteFenAPI.getInstance().redeemReward(reward.rewardId, storeId, new RSResponseVoid(this));
    }

    @Override
    public void complete(Boolean success) {
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RSApplication.getInstance());
        broadcasts.sendBroadcast(new Intent("update_rewards"));
        broadcasts.sendBroadcast(new Intent("update_rewards_redeemed"));
        // Refreshes the badge count; the application broadcasts it separately once the server
        // answers.
        RSApplication.getInstance().updateRewardsCount();
        finish();
    }

    @Override
    public void onAPIErrorCallback(String error) {
        // Errors from both the code request and the redeem request land here; after a code error
        // the button stays hidden, since it was never made visible.
        loading.setVisibility(View.GONE);
        redeemButton.setEnabled(true);
        new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setMessage(error)
                .setPositiveButton("Okay", null)
                .show();
    }

    @Override
    public void onLocalMerchantsListView(RSHighlightStackedView stores) {
    }

    @Override
    public void onUserRewards(RSUserRewardsView rewards) {
    }

    @Override
    public void onReward(RSReward reward) {
    }

    @Override
    public void onRewardCount(int count) {
    }
}
