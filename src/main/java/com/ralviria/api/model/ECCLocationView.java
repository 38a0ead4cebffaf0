/*
 * Holds a latitude and longitude as strings, filled from a response map through the inherited
 * setAttributesFromDictionary and round-tripped through Android Parcels.
 */
package com.ralviria.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

public class ECCLocationView extends RSResponseBase implements Parcelable {
	public String latitude;
	public String longitude;

    public static ECCLocationView instanceFromDictionary(TreeMap<String, Object> objectMap) {
        ECCLocationView location = new ECCLocationView();
        setAttributesFromDictionary(objectMap, location);
        return location;
    }

	public ECCLocationView() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Latitude goes first and longitude second, and the private constructor reads them in that
	 * order; swapping one side would exchange the coordinates.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(latitude);
		out.writeString(longitude);
	}
	
    /**
     * Android finds this field by the name CREATOR, and newArray supplies an array of nulls for
     * Parcel to fill.
     */
    public static final Parcelable.Creator<ECCLocationView> CREATOR = new Parcelable.Creator<ECCLocationView>() {
        public ECCLocationView createFromParcel(Parcel in) {
            return new ECCLocationView(in);
        }

        public ECCLocationView[] newArray(int size) {
            return new ECCLocationView[size];
        }
    };

    private ECCLocationView(Parcel in) {
    	latitude = in.readString();
    	longitude = in.readString();
    }

}
