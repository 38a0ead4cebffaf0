/*
 * Carries a user's profile as plain strings, filled from a decoded map and able to travel between
 * Android components inside a Parcel. instanceFromDictionary creates an empty profile and lets the
 * base class copy each map entry whose key matches a field name. Every field is a String, so dates
 * arrive as their text and are not parsed. writeToParcel and the private Parcel constructor must
 * handle the same nine fields in the same order, and CREATOR is how Android reaches that
 * constructor.
 */
package com.gartefen.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

public class RSUserProfile extends RSResponseBase implements Parcelable {

    /*** Fields */
    public String userId;
    public String firstName;
    public String lastName;
    public String nickname;
    public String dateOfBirth;
    public String gender;
    public String imageUrl;
    public String creationDate;
    public String lastModifiedDate;

    /*** Class method takes a hash and returns an RSUserProfile instance
     *
     * @param objectMap
     * @return RSUserProfile instance
     */
    public static RSUserProfile instanceFromDictionary(TreeMap<String, Object> objectMap) {

        // Create a new object
        RSUserProfile modelObject = new RSUserProfile();

        // Call setAttributesFromDictionary to load the object
        setAttributesFromDictionary(objectMap, modelObject);

        // Return a RSUserProfile object
        return (modelObject);
    }

    /*** Default constructor
     *
     */
    public RSUserProfile() {

    }

    /**
     * No file descriptors are written, so the content flag mask is zero.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeString accepts null, so unset fields come back as null from readString.
        out.writeString(userId);
        out.writeString(firstName);
        out.writeString(lastName);
        out.writeString(nickname);
        out.writeString(dateOfBirth);
        out.writeString(gender);
        out.writeString(imageUrl);
        out.writeString(creationDate);
        out.writeString(lastModifiedDate);
    }

    // Constructor from a Parcel
    private RSUserProfile(Parcel in) {
        // Reads in exactly the write order; a field added in only one of the two methods shifts
        // every later value.
        userId = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        nickname = in.readString();
        dateOfBirth = in.readString();
        gender = in.readString();
        imageUrl = in.readString();
        creationDate = in.readString();
        lastModifiedDate = in.readString();

    }

    public static final Parcelable.Creator<RSUserProfile> CREATOR = new Parcelable.Creator<RSUserProfile>() {
        @Override
        public RSUserProfile createFromParcel(Parcel in) {
            return new RSUserProfile(in);
        }

        @Override
        public RSUserProfile[] newArray(int size) {
            return new RSUserProfile[size];
        }

    };

}
