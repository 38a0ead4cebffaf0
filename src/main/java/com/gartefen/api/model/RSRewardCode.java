/*
 * Pairs a reward code string with a nullable redeemable flag. It is filled from a decoded map
 * through RSResponseBase or passed through a Parcel as one string and one int.
 */
package com.gartefen.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.internal.LinkedTreeMap;
import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

public class RSRewardCode extends RSResponseBase implements Parcelable {

    public String rewardCode;
    /**
     * Unlike the flags in RSReward, this one has no default, so it stays null until a value is
     * assigned; after a Parcel round trip it is never null.
     */
    public Boolean rewardCanBeRedeemed;

    public RSRewardCode() {}
	
    public static RSRewardCode instanceFromDictionary(TreeMap<String, Object> objectMap) {
        RSRewardCode rewardCode = new RSRewardCode();
        RSResponseBase.setAttributesFromDictionary(objectMap, rewardCode);
        return rewardCode;
    }

    public static RSRewardCode instanceFromLinkedDictionary(LinkedTreeMap<String, Object> objectMap) {
        RSRewardCode rewardCode = new RSRewardCode();
        RSResponseBase.setAttributesFromLinkedDictionary(objectMap, rewardCode);
        return rewardCode;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * A null rewardCanBeRedeemed is written as false.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(rewardCode);
		out.writeInt(Boolean.TRUE.equals(rewardCanBeRedeemed) ? 1 : 0);
    }
	
    public static final Parcelable.Creator<RSRewardCode> CREATOR = new Parcelable.Creator<RSRewardCode>() {

        public RSRewardCode createFromParcel(Parcel in) {
            return new RSRewardCode(in);
        }

        public RSRewardCode[] newArray(int size) {
            return new RSRewardCode[size];
        }
    };

    private RSRewardCode(Parcel in) {
    	rewardCode = in.readString();
    	// Any non-zero int becomes true. Because writeToParcel maps null to false, a null value
    	// before parceling cannot be told apart from false here.
    	rewardCanBeRedeemed = in.readInt()!=0;
    }
	
		
}
