/*
 * Carries one review's integer value, author, author link and text. It is built from a decoded map
 * through RSResponseBase or round-tripped through an Android Parcel.
 */
package com.gartefen.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.internal.LinkedTreeMap;
import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

public class RSReview extends RSResponseBase implements Parcelable  {
    public int review;
    public String author;
    public String author_url;
    public String text;
    
    public RSReview() {}
	
    /**
     * Both factories start from the public no-arg constructor and differ only in the map type
     * handed to RSResponseBase: a sorted TreeMap here and Gson's LinkedTreeMap below.
     */
    public static RSReview instanceFromDictionary(TreeMap<String, Object> objectMap) {
        RSReview review = new RSReview();
        RSResponseBase.setAttributesFromDictionary(objectMap, review);
        return review;
    }

    public static RSReview instanceFromLinkedDictionary(LinkedTreeMap<String, Object> objectMap) {
        RSReview review = new RSReview();
        RSResponseBase.setAttributesFromLinkedDictionary(objectMap, review);
        return review;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
        // One int, then three strings; the Parcel constructor reads in this order, and null
        // strings come back as null because Parcel.writeString accepts null.
        out.writeInt(review);
        out.writeString(author);
        out.writeString(author_url);
        out.writeString(text);
	}
	
    public static final Parcelable.Creator<RSReview> CREATOR = new Parcelable.Creator<RSReview>() {

        public RSReview createFromParcel(Parcel in) {
            return new RSReview(in);
        }

        public RSReview[] newArray(int size) {
            return new RSReview[size];
        }
    };

    private RSReview(Parcel in) {
        review = in.readInt();
        author = in.readString();
        author_url = in.readString();
        text = in.readString();

    }
}
