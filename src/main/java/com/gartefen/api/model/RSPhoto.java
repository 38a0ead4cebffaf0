/*
 * Describes one photo's index, pixel size, aspect ratio text and type fields. It is built from a
 * decoded map through RSResponseBase or restored from a Parcel, and writeToParcel and the private
 * Parcel constructor must list the six fields in the same order.
 */
package com.gartefen.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.internal.LinkedTreeMap;
import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

public class RSPhoto extends RSResponseBase implements Parcelable {
    public int index;
    public int width;
    public int height;
    public String aspectRatio;
    public String photoTypeId;
    public int photoType;
    
    public RSPhoto() {}
	
    public static RSPhoto instanceFromDictionary(TreeMap<String, Object> objectMap) {
        RSPhoto photo = new RSPhoto();
        RSResponseBase.setAttributesFromDictionary(objectMap, photo);
        return photo;
    }

    public static RSPhoto instanceFromLinkedDictionary(LinkedTreeMap<String, Object> objectMap) {
        RSPhoto photo = new RSPhoto();
        RSResponseBase.setAttributesFromLinkedDictionary(objectMap, photo);
        return photo;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
        // The order is index, width, height, aspectRatio, photoTypeId, photoType: three ints, two
        // strings, then one int. The private constructor reads exactly this sequence, so a new
        // field must be added at the same position on both sides.
        out.writeInt(index);
        out.writeInt(width);
        out.writeInt(height);
        out.writeString(aspectRatio);
        out.writeString(photoTypeId);
        out.writeInt(photoType);
	}
	
    public static final Parcelable.Creator<RSPhoto> CREATOR = new Parcelable.Creator<RSPhoto>() {

        public RSPhoto createFromParcel(Parcel in) {
            return new RSPhoto(in);
        }

        public RSPhoto[] newArray(int size) {
            return new RSPhoto[size];
        }
    };

    private RSPhoto(Parcel in) {
        index = in.readInt();
        width = in.readInt();
        height = in.readInt();
        aspectRatio = in.readString();
        photoTypeId = in.readString();
        photoType = in.readInt();
    }
	
}
