/*
 * Holds one key string and one value string, filled from a response map by instanceFromDictionary
 * through the inherited setAttributesFromDictionary.
 */
package com.ralviria.api.model;

import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

public class ECCKeyValuePairView extends RSResponseBase {
	public String key;
	public String value;

    public static ECCKeyValuePairView instanceFromDictionary(TreeMap<String, Object> objectMap) {
        ECCKeyValuePairView pair = new ECCKeyValuePairView();
        setAttributesFromDictionary(objectMap, pair);
        return pair;
    }

}
