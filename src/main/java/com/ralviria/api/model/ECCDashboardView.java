/*
 * Holds dashboard fields (score, report dates, bureau details and two flags), filled from a
 * response map by instanceFromDictionary through the inherited setAttributesFromDictionary, and
 * moves them between Android components as a Parcel. writeToParcel and the private Parcel
 * constructor share one fixed layout: thirteen strings in an order that differs from the
 * declarations, then the two flags as ints. A new field has to go at the same spot in both
 * methods.
 */
package com.ralviria.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

public class ECCDashboardView extends RSResponseBase implements Parcelable {
	public String alertCount;
	public Boolean cfmStatus;
	public String authenticated;
	public String creditReportId;
	public String score;
	public String scoreGrade;
	public String scoreDate;
	public String factors;
	public String populationRank;
	public String rating;
	public String nextReportAvailable;
	public Boolean reportAvailable;
	public String bureauLogo;
	public String bureauName;
	public String lastReportPulledDate;

    public static ECCDashboardView instanceFromDictionary(TreeMap<String, Object> objectMap) {
        ECCDashboardView dashboard = new ECCDashboardView();
        setAttributesFromDictionary(objectMap, dashboard);
        return dashboard;
    }

	public ECCDashboardView() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Strings go out in a different order from the field declarations; factors, for instance,
	 * comes before score. The reader copies this order, not the declaration order.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(alertCount);
		out.writeString(authenticated);
		out.writeString(creditReportId);
		out.writeString(factors);
		out.writeString(populationRank);
		out.writeString(rating);
		out.writeString(score);
		out.writeString(scoreGrade);
		out.writeString(scoreDate);
		out.writeString(lastReportPulledDate);
		out.writeString(nextReportAvailable);
		out.writeString(bureauLogo);
		out.writeString(bureauName);
		
		// A fresh instance leaves cfmStatus and reportAvailable null; null is written as false.
		out.writeInt(Boolean.TRUE.equals(cfmStatus) ? 1 : 0);
		out.writeInt(Boolean.TRUE.equals(reportAvailable) ? 1 : 0);
	}
	
    public static final Parcelable.Creator<ECCDashboardView> CREATOR = new Parcelable.Creator<ECCDashboardView>() {
        public ECCDashboardView createFromParcel(Parcel in) {
            return new ECCDashboardView(in);
        }

        public ECCDashboardView[] newArray(int size) {
            return new ECCDashboardView[size];
        }
    };

    /**
     * Mirrors writeToParcel field for field; the two ints come last because they were written
     * last.
     */
    private ECCDashboardView(Parcel in) {
		alertCount = in.readString();
		authenticated = in.readString();
		creditReportId = in.readString();
		factors = in.readString();
		populationRank = in.readString();
		rating = in.readString();
		score = in.readString();
		scoreGrade = in.readString();
		scoreDate = in.readString();
		lastReportPulledDate = in.readString();
		nextReportAvailable = in.readString();
		bureauLogo = in.readString();
		bureauName = in.readString();

		// A round trip turns a null flag into false, so restored instances never hold null here,
		// unlike a freshly constructed one.
		cfmStatus = in.readInt() != 0;
		reportAvailable = in.readInt() != 0;
    }

}
