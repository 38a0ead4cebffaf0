/*
 * Groups one response's reward and store lists, both starting empty rather than null.
 */
package com.gartefen.api.model;

import com.gartefen.api.response.RSResponseBase;

import java.util.ArrayList;

public class RSRewardListView extends RSResponseBase {

	public ArrayList<RSReward> rewards = new ArrayList<RSReward>();
	public ArrayList<RSStore> stores = new ArrayList<RSStore>();
}
