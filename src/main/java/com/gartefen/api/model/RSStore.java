/*
 * Models a store summary with flags, counts kept as strings, names, image links and travel text.
 * Instances come from a decoded map through RSResponseBase or from a Parcel. writeToParcel and
 * readParcel walk the same nineteen-slot sequence, and the Parcel constructor simply delegates to
 * readParcel. getNumberOfUserRewards turns the string reward count into an int.
 */
package com.gartefen.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.internal.LinkedTreeMap;
import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

public class RSStore extends RSResponseBase implements Parcelable {
	/**
	 * The four flags default to false so writeToParcel can unbox them; assigning null to any of
	 * them makes that write throw NullPointerException.
	 */
	public Boolean storeFavorite = false;
	public Boolean storeIsLocal = false;
	public Boolean storeHasRewards = false;
	public Boolean hasDistance = false;
	public String storeId;
	public String numberOfCoupons;
	public String numberOfRewards;
	public String numberOfUserRewards;
	public String storeCategoryName;
	public String storeSubCategoryName;
	public String storeName;
	public String storeNameClean;
	public String storeDescription;
	public String storeThumbImageURL;
	public String storeBannerURL;
	public String distanceHumanReadable;
	public String durationHumanReadable;
	public String storeOptions;
	

    
    public static RSStore instanceFromDictionary(TreeMap<String, Object> objectMap) {
        RSStore store = new RSStore();
        RSResponseBase.setAttributesFromDictionary(objectMap, store);
        return store;
    }
    
    public static RSStore instanceFromLinkedDictionary(LinkedTreeMap<String, Object> objectMap) {
        RSStore store = new RSStore();
        RSResponseBase.setAttributesFromLinkedDictionary(objectMap, store);
        return store;
    }
    
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel out, int flags) {
		
		
		// The sequence is eleven strings, four flag ints, then four more strings, with
		// storeThumbImageURL in both the first and last groups. readParcel must mirror every slot,
		// including that repeat, or every later field shifts.
		out.writeString(storeId);
		out.writeString(numberOfCoupons);
		out.writeString(numberOfRewards);
		out.writeString(numberOfUserRewards);
		out.writeString(storeCategoryName);
		out.writeString(storeSubCategoryName);
		out.writeString(storeName);
		out.writeString(storeNameClean);
		out.writeString(storeDescription);
		out.writeString(storeThumbImageURL);
		out.writeString(storeBannerURL);
		out.writeInt(storeFavorite ? 1 : 0);
		out.writeInt(storeIsLocal ? 1 : 0);
		out.writeInt(storeHasRewards ? 1 : 0);
		out.writeInt(hasDistance ? 1 : 0);
		out.writeString(storeThumbImageURL);
		out.writeString(distanceHumanReadable);
		out.writeString(durationHumanReadable);
		out.writeString(storeOptions);
	}
	
    public static final Parcelable.Creator<RSStore> CREATOR = new Parcelable.Creator<RSStore>() {

        public RSStore createFromParcel(Parcel in) {
            return new RSStore(in);
        }

        public RSStore[] newArray(int size) {
            return new RSStore[size];
        }
    };

    private RSStore(Parcel in) {
		readParcel(in);
	}

	/**
	 * This method is public, so an existing instance can be refilled in place; it overwrites every
	 * parceled field, and the second storeThumbImageURL read replaces the first.
	 */
	public void readParcel(Parcel in) {
		storeId = in.readString();
		numberOfCoupons = in.readString();
		numberOfRewards = in.readString();
		numberOfUserRewards = in.readString();
		storeCategoryName = in.readString();
		storeSubCategoryName = in.readString();
		storeName = in.readString();
		storeNameClean = in.readString();
		storeDescription = in.readString();
		storeThumbImageURL = in.readString();
		storeBannerURL = in.readString();
		storeFavorite = in.readInt()!=0;
		storeIsLocal = in.readInt()!=0;
		storeHasRewards = in.readInt()!=0;
		hasDistance = in.readInt()!=0;
		storeThumbImageURL = in.readString();
		distanceHumanReadable = in.readString();
		durationHumanReadable = in.readString();
		storeOptions = in.readString();
	}

	public RSStore() {
		
	}
	
	/**
	 * Strips ".0" before parsing, so a value such as "3.0" becomes "3" and returns 3. A null count
	 * throws NullPointerException, and other non-integer text throws NumberFormatException.
	 */
	public int getNumberOfUserRewards() {
		return Integer.parseInt(numberOfUserRewards.replace(".0", ""));
	}
}
