/*
 * Holds the share referral code, URL, shareQRCode string, message and link id from one response.
 * It is filled only from a sorted TreeMap through RSResponseBase, since no LinkedTreeMap factory
 * exists here.
 */
package com.gartefen.api.model;

import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

public class RSShare extends RSResponseBase {
	
	public String shareReferralCode;
	public String shareURL;
	public String shareQRCode;
	public String shareMessage;
	public String shareThirdPartyLinkId;
	
    public static RSShare instanceFromDictionary(TreeMap<String, Object> objectMap) {
        RSShare share = new RSShare();
        RSResponseBase.setAttributesFromDictionary(objectMap, share);
        return share;
    }
}
