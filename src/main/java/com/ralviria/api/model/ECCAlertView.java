/*
 * Holds six alert strings, filled from a response map by instanceFromDictionary through the
 * inherited setAttributesFromDictionary, and moves them through Android Parcels with writeToParcel
 * and the private Parcel constructor. Parcel data carries no field names, so those two methods
 * must keep the same order: alertId, alertType, bureau, reportDate, status, subject.
 */
package com.ralviria.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

public class ECCAlertView extends RSResponseBase implements Parcelable {
	public String alertId;
	public String alertType;
	public String bureau;
	public String reportDate;
	public String status;
	public String subject;

    public static ECCAlertView instanceFromDictionary(TreeMap<String, Object> objectMap) {
        ECCAlertView alert = new ECCAlertView();
        setAttributesFromDictionary(objectMap, alert);
        return alert;
    }

	public ECCAlertView() {
	}

	/**
	 * Returns 0 because the written fields are plain strings and no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(alertId);
		out.writeString(alertType);
		out.writeString(bureau);
		out.writeString(reportDate);
		out.writeString(status);
		out.writeString(subject);
	}
	
    public static final Parcelable.Creator<ECCAlertView> CREATOR = new Parcelable.Creator<ECCAlertView>() {
        public ECCAlertView createFromParcel(Parcel in) {
            return new ECCAlertView(in);
        }

        public ECCAlertView[] newArray(int size) {
            return new ECCAlertView[size];
        }
    };

    /**
     * A new field has to be appended at the same position here and in writeToParcel, since a
     * mismatch shifts every later value.
     */
    private ECCAlertView(Parcel in) {
    	alertId = in.readString();
    	alertType = in.readString();
    	bureau = in.readString();
    	reportDate = in.readString();
    	status = in.readString();
    	subject = in.readString();
    }

}
