/*
 * Bundles one response's chat message and check-in with coupon, store, reward, advertisement and
 * event lists, an integer advertising order list, an external link and redeem text. Every list
 * starts empty, while message and checkin start null.
 */
package com.gartefen.api.model;

import com.gartefen.api.response.RSResponseBase;

import java.util.ArrayList;

public class RSStackedView extends RSResponseBase {
	public RSChat message;
	public RSCheckin checkin;
	public ArrayList<RSCoupon> coupons = new ArrayList<RSCoupon>();
	public ArrayList<RSStore> stores = new ArrayList<RSStore>();
	public ArrayList<RSReward> rewards = new ArrayList<RSReward>();
	public ArrayList<RSAdvertisement> advertisements = new ArrayList<RSAdvertisement>();
	public ArrayList<Integer> advertisingOrder = new ArrayList<Integer>();
	public ArrayList<RSEvent> events = new ArrayList<RSEvent>();
	public String externalLink;
	public String redeemMessageTitle;
	public String redeemUserMessage;
}
