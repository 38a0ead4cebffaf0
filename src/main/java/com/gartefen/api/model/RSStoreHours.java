/*
 * Describes one day's opening span with open and close day numbers, time strings, display text and
 * today/open flags. It is filled from a decoded map through RSResponseBase or copied through a
 * Parcel in one shared field order.
 */
package com.gartefen.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.internal.LinkedTreeMap;
import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

public class RSStoreHours extends RSResponseBase implements Parcelable {
	
	public int openDay;
	/**
	 * isToday starts false, but isOpenToday and isOpenNow start true, so the hours read as open
	 * unless the map sets those flags. All three must stay non-null for the unboxing in
	 * writeToParcel.
	 */
	public Boolean isToday = false;
	public Boolean isOpenToday = true;
	public Boolean isOpenNow = true;
	public String openTime;
	public String closeTime;
	public int closeDay;
	public String humanReadableTime;
	
	public RSStoreHours() {}
	
	public static RSStoreHours instanceFromDictionary(TreeMap<String, Object> objectMap) {
        RSStoreHours storeHours = new RSStoreHours();
        RSResponseBase.setAttributesFromDictionary(objectMap, storeHours);
        return storeHours;
    }

    public static RSStoreHours instanceFromLinkedDictionary(LinkedTreeMap<String, Object> objectMap) {
        RSStoreHours storeHours = new RSStoreHours();
        RSResponseBase.setAttributesFromLinkedDictionary(objectMap, storeHours);
        return storeHours;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The order is an int, three flag ints, two strings, an int and a string; the Parcel
		// constructor reads the same eight slots, and each flag comes back true for any non-zero
		// int.
		out.writeInt(openDay);
		out.writeInt(isToday ? 1 : 0);
		out.writeInt(isOpenToday ? 1 : 0);
		out.writeInt(isOpenNow ? 1 : 0);
		out.writeString(openTime);
		out.writeString(closeTime);
		out.writeInt(closeDay);
		out.writeString(humanReadableTime);
	}
	
	public static final Parcelable.Creator<RSStoreHours> CREATOR = new Parcelable.Creator<RSStoreHours>() {

        public RSStoreHours createFromParcel(Parcel in) {
            return new RSStoreHours(in);
        }

        public RSStoreHours[] newArray(int size) {
            return new RSStoreHours[size];
        }
    };

    private RSStoreHours(Parcel in) {
    	openDay = in.readInt();
    	isToday = in.readInt()!=0;
    	isOpenToday = in.readInt()!=0;
    	isOpenNow = in.readInt()!=0;
    	openTime = in.readString();
    	closeTime = in.readString();
    	closeDay = in.readInt();
    	humanReadableTime = in.readString();
	}
}
