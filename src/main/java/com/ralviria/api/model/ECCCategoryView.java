/*
 * Holds a category's id, title, description and secure flag, filled from a response map through
 * the inherited setAttributesFromDictionary. It round-trips through Android Parcels, with the flag
 * stored as an int after the three strings.
 */
package com.ralviria.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

public class ECCCategoryView extends RSResponseBase implements Parcelable {
	public String categoryId;
	public String categoryTitle;
	public String categoryDescription;
	public Boolean categoryIsSecure;

    public static ECCCategoryView instanceFromDictionary(TreeMap<String, Object> objectMap) {
        ECCCategoryView category = new ECCCategoryView();
        setAttributesFromDictionary(objectMap, category);
        return category;
    }

	public ECCCategoryView() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(categoryId);
		out.writeString(categoryTitle);
		out.writeString(categoryDescription);
		// categoryIsSecure is a boxed Boolean that this ternary unboxes, so it must hold a value
		// before parceling; a freshly constructed instance leaves it null.
		out.writeInt(categoryIsSecure ? 1 : 0);
	}
	
    public static final Parcelable.Creator<ECCCategoryView> CREATOR = new Parcelable.Creator<ECCCategoryView>() {
        public ECCCategoryView createFromParcel(Parcel in) {
            return new ECCCategoryView(in);
        }

        public ECCCategoryView[] newArray(int size) {
            return new ECCCategoryView[size];
        }
    };

    private ECCCategoryView(Parcel in) {
    	categoryId = in.readString();
    	categoryTitle = in.readString();
    	categoryDescription = in.readString();
    	// Any nonzero int reads back as true, so the restored flag is never null.
    	categoryIsSecure = in.readInt() != 0;
    }

}
