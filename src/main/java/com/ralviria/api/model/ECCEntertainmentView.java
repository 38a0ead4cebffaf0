/*
 * Describes an offer with merchant, location, validity and redemption text plus three flags. It is
 * built from either a TreeMap or a Gson LinkedTreeMap, and the two factories differ only in which
 * inherited setter they call. The constructor sets the three Boolean flags to false so that
 * writeToParcel, which unboxes them, has values on a fresh object. writeToParcel and the private
 * Parcel constructor share one layout of twenty-seven strings followed by three ints.
 */
package com.ralviria.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.internal.LinkedTreeMap;
import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

public class ECCEntertainmentView extends RSResponseBase implements Parcelable {
	public String discountID;
	public String logoLink;
	public String entertainmentTitle;
	public String address;
	public String city;
	public String state;
	public String zip;
	public String content;
	public String redemptionMethod;	
	public String distance;
	public String discountValue;
	public String redeemMessage;
	public String qualifier;
	public String website;
	public String offerType;
	public Boolean redeemable;
	public String summary;
	public String redemptionLocation;
	public String offerText;
	public String category;
	public String stubCopy;
	public String foodType;	
			
	public String discountFeed;
	public String edition;
	public String validFrom;
	public String validThrough;	
	public String premiumLogo;
			
	public String frequencyValue;
	public Boolean premium;
	public Boolean favorite;
	
    public static ECCEntertainmentView instanceFromDictionary(TreeMap<String, Object> objectMap) {
        ECCEntertainmentView coupon = new ECCEntertainmentView();
        setAttributesFromDictionary(objectMap, coupon);
        return coupon;
    }

    /**
     * Works like instanceFromDictionary but takes the LinkedTreeMap type Gson produces for JSON
     * objects parsed into untyped values, and fills the fields through the inherited
     * setAttributesFromLinkedDictionary.
     */
    public static ECCEntertainmentView instanceFromLinkedDictionary(LinkedTreeMap<String, Object> objectMap) {
        ECCEntertainmentView coupon = new ECCEntertainmentView();
        setAttributesFromLinkedDictionary(objectMap, coupon);
        return coupon;
    }
    
    /**
     * Defaults each flag to false rather than null; without this, parceling a fresh instance would
     * fail at the unboxing in writeToParcel.
     */
    public ECCEntertainmentView() {
    	redeemable = false;
    	premium = false;
    	favorite = false;
    }
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(discountID);
		out.writeString(logoLink);
		out.writeString(entertainmentTitle);
		out.writeString(address);
		out.writeString(city);
		out.writeString(state);
		out.writeString(zip);
		out.writeString(content);
		out.writeString(redemptionMethod);
		out.writeString(distance);
		out.writeString(discountValue);			
		out.writeString(qualifier);
		out.writeString(website);
		out.writeString(offerType);
		out.writeString(summary);
		out.writeString(redemptionLocation);
		out.writeString(offerText);
		out.writeString(category);
		out.writeString(stubCopy);
		out.writeString(foodType);
		out.writeString(discountFeed);
		out.writeString(edition);
		out.writeString(validFrom);
		out.writeString(validThrough);
		out.writeString(premiumLogo);
		
		out.writeString(frequencyValue);
		// redeemMessage is declared near the top but written here, after frequencyValue. The
		// reader takes it from the same slot, so moving it in only one method would misalign the
		// strings that follow.
		out.writeString(redeemMessage);
		
        // The flags are unboxed here, so each must be non-null when parceled. They are written as
        // 1 or 0 in the order redeemable, premium, favorite.
        out.writeInt(redeemable ? 1 : 0);
        out.writeInt(premium ? 1 : 0);
        out.writeInt(favorite ? 1 : 0);
	}	
	
    public static final Parcelable.Creator<ECCEntertainmentView> CREATOR = new Parcelable.Creator<ECCEntertainmentView>() {
        public ECCEntertainmentView createFromParcel(Parcel in) {
            return new ECCEntertainmentView(in);
        }

        public ECCEntertainmentView[] newArray(int size) {
            return new ECCEntertainmentView[size];
        }
    };

    private ECCEntertainmentView(Parcel in) {
    	discountID = in.readString();
    	logoLink = in.readString();
    	entertainmentTitle = in.readString();
    	address = in.readString();
    	city = in.readString();
    	state = in.readString();
    	zip = in.readString();
    	content = in.readString();
    	redemptionMethod = in.readString();
    	distance = in.readString();
    	discountValue = in.readString();
    	qualifier = in.readString();
    	website = in.readString();
    	offerType = in.readString();
    	summary = in.readString();    	
    	redemptionLocation = in.readString();
    	offerText = in.readString();
    	category = in.readString();
    	stubCopy = in.readString();
    	foodType = in.readString();
    	discountFeed = in.readString();
    	edition = in.readString();
    	validFrom = in.readString();
    	validThrough = in.readString();
    	premiumLogo = in.readString();
    	frequencyValue = in.readString();
    	// Reads redeemMessage from the twenty-seventh string slot, matching its late position in
    	// writeToParcel.
    	redeemMessage = in.readString();
    	
    	// A nonzero int reads as true, and the three ints come back in the order they were
    	// written.
    	redeemable = in.readInt() != 0;
    	premium = in.readInt() != 0;
    	favorite = in.readInt() != 0;
    }

}
