/*
 * Groups a latitude, longitude and zip code with a list of ECCProvider entries, all filled from
 * one response map through the inherited setAttributesFromDictionary; it is not Parcelable.
 */
package com.ralviria.api.model;

import com.gartefen.api.response.RSResponseBase;

import java.util.ArrayList;
import java.util.TreeMap;

public class ECCHealthProviders extends RSResponseBase {
	public String latitude ;
	public String longitude ;
	public String zipcode ;
	public ArrayList<ECCProvider> providers ;

    public static ECCHealthProviders instanceFromDictionary(TreeMap<String, Object> objectMap) {
        ECCHealthProviders providers = new ECCHealthProviders();
        setAttributesFromDictionary(objectMap, providers);
        return providers;
    }

}
