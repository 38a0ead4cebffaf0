/*
 * Carries authentication, customer, user and key identifiers and brand links, all as strings
 * filled from a response map by instanceFromDictionary through the inherited
 * setAttributesFromDictionary; it is not Parcelable.
 */
package com.ralviria.api.model;

import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

public class ECCUserAppView extends RSResponseBase {
	public String authentication;
	public String customerId;
	public String userId;
	public String apiKey;
	public String userKey;
	public String brandIcon;
	public String brandLogo;
	public String brandURL;
	
    public static ECCUserAppView instanceFromDictionary(TreeMap<String, Object> objectMap) {
        ECCUserAppView user = new ECCUserAppView();
        setAttributesFromDictionary(objectMap, user);
        return user;
    }

}
