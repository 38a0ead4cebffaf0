/*
 * Holds an announcement message, client name, client logo and an announcement flag, filled from a
 * response map through the inherited setAttributesFromDictionary. It round-trips through Android
 * Parcels as three strings followed by the flag as an int.
 */
package com.ralviria.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

public class ECCSavingsMessageView extends RSResponseBase implements Parcelable {
	public String announcementMessage;
	public String clientLogo;
	public String clientName;
	/**
	 * This is boxed and null until set. writeToParcel writes a null here as false.
	 */
	public Boolean announcement;

    public static ECCSavingsMessageView instanceFromDictionary(TreeMap<String, Object> objectMap) {
        ECCSavingsMessageView message = new ECCSavingsMessageView();
        setAttributesFromDictionary(objectMap, message);
        return message;
    }

	public ECCSavingsMessageView() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(announcementMessage);
		out.writeString(clientLogo);
		out.writeString(clientName);
		// Only Boolean.TRUE yields 1, and comparing this way never unboxes the field.
		out.writeInt(Boolean.TRUE.equals(announcement) ? 1 : 0);
	}
	
    public static final Parcelable.Creator<ECCSavingsMessageView> CREATOR = new Parcelable.Creator<ECCSavingsMessageView>() {
        public ECCSavingsMessageView createFromParcel(Parcel in) {
            return new ECCSavingsMessageView(in);
        }

        public ECCSavingsMessageView[] newArray(int size) {
            return new ECCSavingsMessageView[size];
        }
    };

    private ECCSavingsMessageView(Parcel in) {
    	announcementMessage = in.readString();
    	clientLogo = in.readString();
    	clientName = in.readString();
    	// A nonzero int reads as true, so a restored message has a non-null flag even if the
    	// sender's flag was null.
    	announcement = in.readInt() != 0;
    }

}
