/*
 * Holds one list link with a title, a URL, a title-only flag and a badge count, filled from a
 * TreeMap by the base class helper; it is not Parcelable.
 */
package com.gartefen.api.model;

import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

public class RSLinkInList extends RSResponseBase {
    public String linkTitle;

    public String linkUrl;

    public Boolean titleOnly = false;

    public int badgeCount;

    static public RSLinkInList instanceFromDictionary(TreeMap<String, Object> objectMap) {
        RSLinkInList link = new RSLinkInList();
        RSLinkInList.setAttributesFromDictionary(objectMap, link);
        return link;
    }
}
