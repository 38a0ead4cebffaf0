/*
 * Adapts the outcome of one API call to a caller-supplied RSResponseRewardI listener. Each
 * completion method forwards its result unchanged to the matching listener method, and
 * completeError routes failures to onAPIErrorCallback.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSHighlightStackedView;
import com.gartefen.api.model.RSReward;
import com.gartefen.api.model.RSRewardCode;
import com.gartefen.api.model.RSUserRewardsView;

public class RSResponseReward implements RSResponseI {
	/**
	 * Set only in the constructor, so a null listener makes every forwarding method throw
	 * NullPointerException.
	 */
	private RSResponseRewardI responseInterface;
	public RSResponseReward(RSResponseRewardI callbackInterface) {
		responseInterface=callbackInterface;
	}
	public void onLocalMerchantsListView(RSHighlightStackedView stores) {
		responseInterface.onLocalMerchantsListView(stores);
	}
	public void onUserRewards(RSUserRewardsView rewards) {
		responseInterface.onUserRewards(rewards);
	}
	public void onReward(RSReward reward) {
		responseInterface.onReward(reward);
	}
	public void onRewardCode(RSRewardCode rewardCode) {
		responseInterface.onRewardCode(rewardCode);
	}
	public void onRewardCount(int count) {
		responseInterface.onRewardCount(count);
	}
	@Override
	public void completeError(String error) {
		responseInterface.onAPIErrorCallback(error);
	}
}
