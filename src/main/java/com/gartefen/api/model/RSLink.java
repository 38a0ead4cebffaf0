/*
 * Holds a store link, a URL with its type string, built from a response map through the base class
 * helpers and passed as a Parcelable. The parcel holds only these two strings, URL then type, in
 * the order the private constructor reads them.
 */
package com.gartefen.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.internal.LinkedTreeMap;
import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

public class RSLink extends RSResponseBase implements Parcelable {
    /**
     * The LINK_ constants are int codes 0 through 6, while storeLinkType is a String; nothing in
     * this class compares the two.
     */
    public static final int LINK_WEBSITE = 0;
    public static final int LINK_FACEBOOK = 1;
    public static final int LINK_TWITTER = 2;
    public static final int LINK_YELP = 3;
    public static final int LINK_FOURSQUARE = 4;
    public static final int LINK_INSTAGRAM = 5;
    public static final int LINK_SNAPCHAT = 6;

    public String storeLinkURL;
    public String storeLinkType;

    static public RSLink instanceFromDictionary(TreeMap<String, Object> objectMap) {
        RSLink link = new RSLink();
        RSLink.setAttributesFromDictionary(objectMap, link);
        return link;
    }

    static public RSLink instanceFromLinkedDictionary(LinkedTreeMap<String, Object> objectMap) {
        RSLink link = new RSLink();
        RSLink.setAttributesFromLinkedDictionary(objectMap, link);
        return link;
    }


    // parcelling part
    public RSLink() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(storeLinkURL);
        out.writeString(storeLinkType);
    }

    public static final Creator<RSLink> CREATOR =
            new Creator<RSLink>() {
                public RSLink createFromParcel(Parcel in) {
                    return new RSLink(in);
                }

                public RSLink[] newArray(int size) {
                    return new RSLink[size];
                }
            };

    /**
     * Reads the URL before the type to match writeToParcel; swapping either side would swap the
     * two values.
     */
    private RSLink(Parcel in) {
        storeLinkURL = in.readString();
        storeLinkType = in.readString();
    }
}
