/*
 * Models a location with address parts, coordinates and an optional travel distance and duration,
 * filled from a response map through the base class helpers and carried as a Parcelable.
 * writeToParcel and the private constructor share one fixed sequence: six strings, two doubles,
 * the phone string, a long, two strings, a long and two flags. Both sides must change together.
 */
package com.gartefen.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.internal.LinkedTreeMap;
import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

public class RSLocation extends RSResponseBase implements Parcelable {
    public String locationId;
    public String locationName;
    public String locationAddress;
    public String locationCity;
    public String locationState;
    public String locationZip;
    public String distanceHumanReadable;
    public String durationHumanReadable;
    public String locationPhone;

    /**
     * The latitude field is spelled latitiude; getLatitude reads it, and writeToParcel stores it
     * just before longitude.
     */
    public double latitiude;
    public double longitude;

    /**
     * Distance and duration start at 0 and the has flags at false, so a location without them
     * still parcels as 0 values with both flags written as 0.
     */
    public long distanceInMeters = 0;
    public long durationInSeconds = 0;

    public Boolean hasDistance = false;
    public Boolean hasDuration = false;



    /**
     * Boxes the primitive double into a Double; the result is never null, because the field is a
     * primitive that holds 0.0 until it is set.
     */
    public Double getLatitude() {
        return latitiude;
    }
    public Double getLongitude() {
        return longitude;
    }

    static public RSLocation instanceFromDictionary(TreeMap<String, Object> objectMap) {
        RSLocation location = new RSLocation();
        RSLocation.setAttributesFromDictionary(objectMap, location);
        return location;
    }

    static public RSLocation instanceFromLinkedDictionary(LinkedTreeMap<String, Object> objectMap) {
        RSLocation location = new RSLocation();
        RSLocation.setAttributesFromLinkedDictionary(objectMap, location);
        return location;
    }


    // parcelling part
    public RSLocation() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(locationId);
        out.writeString(locationName);
        out.writeString(locationAddress);
        out.writeString(locationCity);
        out.writeString(locationState);
        out.writeString(locationZip);
        out.writeDouble(latitiude);
        out.writeDouble(longitude);
        out.writeString(locationPhone);
        out.writeLong(distanceInMeters);
        out.writeString(distanceHumanReadable);
        out.writeString(durationHumanReadable);
        out.writeLong(durationInSeconds);

        out.writeInt(hasDistance ? 1 : 0);
        out.writeInt(hasDuration ? 1 : 0);
    }

    public static final Creator<RSLocation> CREATOR =
            new Creator<RSLocation>() {
                public RSLocation createFromParcel(Parcel in) {
                    return new RSLocation(in);
                }

                public RSLocation[] newArray(int size) {
                    return new RSLocation[size];
                }
            };

    /**
     * Reads in write order; for example distanceInMeters is read as a long between the phone
     * string and distanceHumanReadable, exactly where writeToParcel put it.
     */
    private RSLocation(Parcel in) {
        locationId = in.readString();
        locationName = in.readString();
        locationAddress = in.readString();
        locationCity = in.readString();
        locationState = in.readString();
        locationZip = in.readString();
        latitiude = in.readDouble();
        longitude = in.readDouble();
        locationPhone = in.readString();
        distanceInMeters = in.readLong();
        distanceHumanReadable = in.readString();
        durationHumanReadable = in.readString();
        durationInSeconds = in.readLong();
        hasDistance = in.readInt() != 0;
        hasDuration = in.readInt() != 0;

    }
}
