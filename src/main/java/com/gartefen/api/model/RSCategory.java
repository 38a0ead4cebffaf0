/*
 * Category model that is filled from a response map and can be passed through an Android Parcel.
 * writeToParcel and the private Parcel constructor must handle the five text fields in the same
 * order, because the parcel carries values without their names.
 */
package com.gartefen.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.internal.LinkedTreeMap;
import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

public class RSCategory extends RSResponseBase implements Parcelable {
    public String categoryId;
    public String numberOfCoupons;
    public String numberOfStores;
    public String categoryName;
    public String categoryNameClean;

    public static RSCategory instanceFromDictionary(TreeMap<String, Object> objectMap){
        RSCategory category = new RSCategory();
        setAttributesFromDictionary(objectMap, category);
        return category;
    }

    public static RSCategory instanceFromLinkedDictionary(LinkedTreeMap<String, Object> objectMap){
        RSCategory category = new RSCategory();
        setAttributesFromLinkedDictionary(objectMap,category);
        return category;
    }

    /**
     * Both factories use this public no-argument constructor. Declaring the private Parcel
     * constructor removes Java's default one, so this one must stay.
     */
    public RSCategory(){

    }

    @Override
    public int describeContents() {
        // Zero signals that the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(categoryId);
        out.writeString(numberOfCoupons);
        out.writeString(numberOfStores);
        out.writeString(categoryName);
        out.writeString(categoryNameClean);
    }

    /**
     * Android looks up this static CREATOR field to rebuild categories from a parcel. newArray
     * creates the typed arrays it needs.
     */
    public static final Parcelable.Creator<RSCategory> CREATOR
            = new Parcelable.Creator<RSCategory>() {
        public RSCategory createFromParcel(Parcel in) {
            return new RSCategory(in);
        }

        public RSCategory[] newArray(int size) {
            return new RSCategory[size];
        }
    };

    private RSCategory(Parcel in) {
        categoryId = in.readString();
        numberOfCoupons = in.readString();
        numberOfStores = in.readString();
        categoryName = in.readString();
        categoryNameClean = in.readString();
    }
}
