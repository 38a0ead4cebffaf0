/*
 * Model for one advertisement, filled from a response map by the shared attribute setters
 * inherited from RSResponseBase.
 */
package com.gartefen.api.model;

import com.google.gson.internal.LinkedTreeMap;
import com.gartefen.api.response.RSResponseBase;

import java.util.Date;
import java.util.TreeMap;

public class RSAdvertisement extends RSResponseBase {

    public String adId;
    public String adTitle;
    public String adDescription;
    public String adImageURL;
    public String adRecordLink;
    public Date adExpirationDate;
    public Boolean isPromotion;

    /**
     * The two factories differ only in which base setter fills the new object: this one takes a
     * TreeMap, the next takes Gson's LinkedTreeMap.
     */
    public static RSAdvertisement instanceFromDictionary(TreeMap<String, Object> objectMap){
        RSAdvertisement advertisement = new RSAdvertisement();
        setAttributesFromDictionary(objectMap,advertisement);
        return advertisement;
    }

    public static RSAdvertisement instanceFromLinkedDictionary(LinkedTreeMap<String, Object> objectMap){
        RSAdvertisement advertisement = new RSAdvertisement();
        setAttributesFromLinkedDictionary(objectMap,advertisement);
        return advertisement;
    }
}
