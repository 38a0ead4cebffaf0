/*
 * Groups one response's coupon, store and reward lists with the redeem title, message and URL
 * text; each list starts empty rather than null.
 */
package com.gartefen.api.model;

import com.gartefen.api.response.RSResponseBase;

import java.util.ArrayList;

public class RSReferral extends RSResponseBase {
	public ArrayList<RSCoupon> coupons = new ArrayList<RSCoupon>();
	public ArrayList<RSStore> stores = new ArrayList<RSStore>();
	public ArrayList<RSReward> rewards = new ArrayList<RSReward>();
	public String redeemMessageTitle;
	public String redeemUserMessage;
	public String redeemURL;
}
