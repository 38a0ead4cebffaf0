/*
 * Models one reward with its titles, expiry data, redemption flags and point values, filled from a
 * decoded map through RSResponseBase or rebuilt from a Parcel. writeToParcel and the private
 * Parcel constructor share one field order: eight strings, then the two flags as ints, then three
 * ints.
 */
package com.gartefen.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.internal.LinkedTreeMap;
import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

public class RSReward extends RSResponseBase implements Parcelable {
    /**
     * Both flags default to false so writeToParcel can unbox them; if null is assigned to either
     * one later, that unboxing throws NullPointerException.
     */
    public Boolean userRewardRedeemed = false;
    public Boolean rewardCanBeRedeemed = false;
    public String rewardId;
    public String rewardTitle;
    public String rewardExpiration;
    public String rewardLimitations;
    public String rewardProvidedBy;
    public String rewardAction;
    public String userRewardId;
    public String userRewardExpiration;
    public int pointSource;
    public int rewardExpirationRaw;
    public int rewardPoints;

    public RSReward() {}

    /**
     * The no-arg constructor runs first, so both flags are already false before RSResponseBase
     * copies any map values onto the new reward.
     */
    public static RSReward instanceFromDictionary(TreeMap<String, Object> objectMap) {
        RSReward reward = new RSReward();
        RSResponseBase.setAttributesFromDictionary(objectMap, reward);
        return reward;
    }

    public static RSReward instanceFromLinkedDictionary(LinkedTreeMap<String, Object> objectMap) {
        RSReward reward = new RSReward();
        RSResponseBase.setAttributesFromLinkedDictionary(objectMap, reward);
        return reward;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(rewardId);
        out.writeString(rewardTitle);
        out.writeString(rewardExpiration);
        out.writeString(rewardLimitations);
        out.writeString(rewardProvidedBy);
        out.writeString(rewardAction);
        out.writeString(userRewardId);
        out.writeString(userRewardExpiration);
        // Booleans travel as ints, 1 for true and 0 for false; the reader treats any non-zero
        // value as true, so true is written as 1 and read back as true.
        out.writeInt(userRewardRedeemed ? 1 : 0);
        out.writeInt(rewardCanBeRedeemed ? 1 : 0);
        out.writeInt(pointSource);
        out.writeInt(rewardExpirationRaw);
        out.writeInt(rewardPoints);

    }

    public static final Parcelable.Creator<RSReward> CREATOR = new Parcelable.Creator<RSReward>() {

        public RSReward createFromParcel(Parcel in) {
            return new RSReward(in);
        }

        public RSReward[] newArray(int size) {
            return new RSReward[size];
        }
    };

    private RSReward(Parcel in) {
        rewardId = in.readString();
        rewardTitle = in.readString();
        rewardExpiration = in.readString();
        rewardLimitations = in.readString();
        rewardProvidedBy = in.readString();
        rewardAction = in.readString();
        userRewardId = in.readString();
        userRewardExpiration = in.readString();
        // These reads must follow writeToParcel slot for slot; reading the flags before the
        // strings would shift every later value onto the wrong field.
        userRewardRedeemed = in.readInt()!=0;
        rewardCanBeRedeemed = in.readInt()!=0;
        pointSource = in.readInt();
        rewardExpirationRaw = in.readInt();
        rewardPoints = in.readInt();

    }
}
