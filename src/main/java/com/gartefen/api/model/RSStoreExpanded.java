/*
 * Extends the store summary with check-in and messaging flags, text details, numeric visit and
 * point values, hours, locations, photos and other lists. It is filled from a decoded map through
 * RSResponseBase and has its own Parcel format that replaces RSStore's. Its CREATOR builds
 * RSStoreExpanded, and its constructor reads the sequence its writeToParcel writes: eleven
 * inherited strings, eight flags, then six strings. The doubles, nested objects, lists,
 * usesBeacons and storeOptions are not parceled, so they keep their defaults after a round trip.
 */
package com.gartefen.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.internal.LinkedTreeMap;
import com.gartefen.api.response.RSResponseBase;

import java.util.ArrayList;
import java.util.TreeMap;

public class RSStoreExpanded extends RSStore implements Parcelable {
	/**
	 * The false defaults let writeToParcel unbox these flags. usesBeacons is never written, so it
	 * comes back false after a Parcel round trip because field initializers run in the private
	 * constructor as well.
	 */
	public Boolean usesBeacons = false;
	public Boolean messagesEnabled = false;
	public Boolean hasCheckedInToday = false;
	public Boolean hasRecordedSentimentToday = false;
	public Boolean canCheckin = false;
	public String storeImageCoverURL;
	public String about;
	public String lastStoreVisit;
	public String storeMenuTitle;
	public String storeMenuLink;
	public String shareThirdPartyLinkId;
	public double rating;
	public double numberOfVisits;
	public double numberOfPoints;
	public double numberOfPointsTillNexReward;
	public double numberOfUserCheckins;
	public RSStoreHours todaysHours;
	public RSLocation nearbyLocation;
	/**
	 * These lists and the nested objects start null and are not parceled, so callers must
	 * null-check them, above all after a Parcel round trip.
	 */
	public ArrayList<RSPhoto> photos;
	public ArrayList<RSLink> links;
	public ArrayList<RSReview> reviews;
	public ArrayList<RSStoreHours> hours;
	public ArrayList<RSEvent> events;
	public ArrayList<RSCoupon> coupons;
	public ArrayList<RSReward> rewards;
	public ArrayList<RSLocation> locations;
	public ArrayList<String> keywords;
	public RSChat chat;
	
	

	
	public RSStoreExpanded() {
		
	}
	
	/**
	 * Reads in exactly the order of this class's writeToParcel, which departs from
	 * RSStore.readParcel after the four base flags. Four extra flags come next, the second
	 * storeThumbImageURL slot sits after the travel strings, and storeOptions is not read.
	 */
	private RSStoreExpanded(Parcel in) {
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
		messagesEnabled = in.readInt()!=0;
		canCheckin = in.readInt()!=0;
		hasCheckedInToday = in.readInt()!=0;
		hasRecordedSentimentToday = in.readInt()!=0;
		distanceHumanReadable = in.readString();
		durationHumanReadable = in.readString();
		storeThumbImageURL = in.readString();
		about = in.readString();
		storeImageCoverURL = in.readString();
		shareThirdPartyLinkId = in.readString();
		
	}


	
	/**
	 * Truncates the double toward zero before formatting, so 4.9 gives "4" and 12.0 gives "12".
	 */
	public String getNumberOfVisits() {
		return Integer.toString((int) numberOfVisits);
	}
	
    /**
     * Uses the no-arg constructor, so the false flag defaults are in place before RSResponseBase
     * copies map values.
     */
    public static RSStoreExpanded instanceFromDictionary(TreeMap<String, Object> objectMap) {
        RSStoreExpanded store = new RSStoreExpanded();
        RSResponseBase.setAttributesFromDictionary(objectMap, store);
        return store;
    }
    
    public static RSStoreExpanded instanceFromLinkedDictionary(LinkedTreeMap<String, Object> objectMap) {
        RSStoreExpanded store = new RSStoreExpanded();
        RSResponseBase.setAttributesFromLinkedDictionary(objectMap, store);
        return store;
    }
    
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel out, int flags) {
		
		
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
		out.writeInt(messagesEnabled ? 1 : 0);
		out.writeInt(canCheckin ? 1 : 0);
		out.writeInt(hasCheckedInToday ? 1 : 0);
		out.writeInt(hasRecordedSentimentToday ? 1 : 0);
		out.writeString(distanceHumanReadable);
		out.writeString(durationHumanReadable);
		out.writeString(storeThumbImageURL);
		out.writeString(about);
		out.writeString(storeImageCoverURL);
		out.writeString(shareThirdPartyLinkId);
	}
	
    /**
     * Hides RSStore.CREATOR. A Parcel written by this class must be read through this creator,
     * because RSStore's reader expects a different slot order.
     */
    public static final Parcelable.Creator<RSStoreExpanded> CREATOR = new Parcelable.Creator<RSStoreExpanded>() {

        public RSStoreExpanded createFromParcel(Parcel in) {
            return new RSStoreExpanded(in);
        }

        public RSStoreExpanded[] newArray(int size) {
            return new RSStoreExpanded[size];
        }
    };

}
