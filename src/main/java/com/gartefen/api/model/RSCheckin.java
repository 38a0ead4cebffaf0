/*
 * Holds a check-in result built from a parsed response map and carries it between Android
 * components as a Parcelable. The two static factories create an empty instance and let the base
 * class's map helpers fill it. writeToParcel and the private Parcel constructor must handle the
 * fields in the same order: three strings, then four ints.
 */
package com.gartefen.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.internal.LinkedTreeMap;
import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

public class RSCheckin extends RSResponseBase implements Parcelable {
    public Boolean hasNewReward;
    public Boolean hasCheckedInToday;
    public Boolean canRedeem;

    public Boolean useQRCodeOnly;

    public String userQRCode;
    public String answerTitle;
    public String answerMessage;

    static public RSCheckin instanceFromDictionary(TreeMap<String, Object> objectMap) {
        RSCheckin checkin = new RSCheckin();
        RSCheckin.setAttributesFromDictionary(objectMap, checkin);
        return checkin;
    }

    static public RSCheckin instanceFromLinkedDictionary(LinkedTreeMap<String, Object> objectMap) {
        RSCheckin checkin = new RSCheckin();
        RSCheckin.setAttributesFromLinkedDictionary(objectMap, checkin);
        return checkin;
    }


    // parcelling part
    public RSCheckin() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The strings go in the order title, message, QR code, which is the order the private
        // constructor reads them back, so a new field must be added at the same spot in both.
        out.writeString(answerTitle);
        out.writeString(answerMessage);
        out.writeString(userQRCode);
        // None of the four Booleans starts with a default, so a null one is written as false.
        // Each one is stored as int 1 or 0.
        out.writeInt(Boolean.TRUE.equals(canRedeem) ? 1 : 0);
        out.writeInt(Boolean.TRUE.equals(hasCheckedInToday) ? 1 : 0);
        out.writeInt(Boolean.TRUE.equals(hasNewReward) ? 1 : 0);
        out.writeInt(Boolean.TRUE.equals(useQRCodeOnly) ? 1 : 0);
    }

    public static final Creator<RSCheckin> CREATOR =
            new Creator<RSCheckin>() {
                public RSCheckin createFromParcel(Parcel in) {
                    return new RSCheckin(in);
                }

                public RSCheckin[] newArray(int size) {
                    return new RSCheckin[size];
                }
            };

    private RSCheckin(Parcel in) {
        answerTitle = in.readString();
        answerMessage = in.readString();
        userQRCode = in.readString();
        // Any nonzero int reads as true, so a Boolean that was null before parcelling comes back
        // as false, never as null.
        canRedeem = in.readInt() != 0;
        hasCheckedInToday = in.readInt() != 0;
        hasNewReward = in.readInt() != 0;
        useQRCodeOnly = in.readInt() != 0;
    }
}
