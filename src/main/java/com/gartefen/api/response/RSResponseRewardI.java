/*
 * Callback contract for reward requests, with one method for each kind of result and
 * onAPIErrorCallback for failures. RSResponseReward calls each of these methods.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSHighlightStackedView;
import com.gartefen.api.model.RSReward;
import com.gartefen.api.model.RSRewardCode;
import com.gartefen.api.model.RSUserRewardsView;

public interface RSResponseRewardI {
	public void onLocalMerchantsListView(RSHighlightStackedView stores);
	public void onUserRewards(RSUserRewardsView rewards);
	public void onReward(RSReward reward);
	public void onRewardCode(RSRewardCode rewardCode);
	public void onRewardCount(int count);
	public void onAPIErrorCallback(String error);
}
