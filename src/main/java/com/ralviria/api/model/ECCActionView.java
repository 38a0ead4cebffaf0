/*
 * Holds a status and a user message from a response map and carries them across Android Parcels.
 * instanceFromDictionary fills a new instance through the inherited setAttributesFromDictionary.
 * writeToParcel and the private Parcel constructor must write and read the two strings in the same
 * order.
 */
package com.ralviria.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

public class ECCActionView extends RSResponseBase implements Parcelable {
	public String status;
	public String userMessage;

    public static ECCActionView instanceFromDictionary(TreeMap<String, Object> objectMap) {
        ECCActionView action = new ECCActionView();
        setAttributesFromDictionary(objectMap, action);
        return action;
    }

	public ECCActionView() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(status);		
		out.writeString(userMessage);
	}
	
    /**
     * Android looks this static field up by the name CREATOR to rebuild instances, and
     * createFromParcel hands the Parcel to the private constructor.
     */
    public static final Parcelable.Creator<ECCActionView> CREATOR = new Parcelable.Creator<ECCActionView>() {
        public ECCActionView createFromParcel(Parcel in) {
            return new ECCActionView(in);
        }

        public ECCActionView[] newArray(int size) {
            return new ECCActionView[size];
        }
    };

    /**
     * Reads status before userMessage, matching writeToParcel; swapping one side would put each
     * string into the other field.
     */
    private ECCActionView(Parcel in) {
    	status = in.readString();
    	userMessage = in.readString();
    }

}
