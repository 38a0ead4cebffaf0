/*
 * Describes one highlight card, filled from a response map through the base class helpers and
 * carried as a Parcelable. writeToParcel writes an int, six strings and the blur flag. The private
 * constructor hands off to the public readParcel, which reads the same sequence and can also
 * refill an existing instance from a parcel. highlightIndex is not parcelled, so a copy starts
 * with it at 0.
 */
package com.gartefen.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.internal.LinkedTreeMap;
import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

public class RSHighlightView extends RSResponseBase implements Parcelable {
    public int highlightType;
    public String highlightTypeId;
    public String highlightTitle;
    public String highlightDescription;
    public String highlightSource;
    public String backgroundImageURL;
    public String highlightSourceImageURL;
    /**
     * Defaults to true; after parcelling it holds what writeToParcel stored, with 1 reading back
     * as true and 0 as false.
     */
    public Boolean backgroundPreBlurred = true;
    public int highlightIndex = 0;

    static public RSHighlightView instanceFromDictionary(TreeMap<String, Object> objectMap) {
        RSHighlightView highlightView = new RSHighlightView();
        RSHighlightView.setAttributesFromDictionary(objectMap, highlightView);
        return highlightView;
    }

    /**
     * Same as the factory above, but takes Gson's map type.
     */
    static public RSHighlightView instanceFromLinkedDictionary(LinkedTreeMap<String, Object> objectMap) {
        RSHighlightView highlightView = new RSHighlightView();
        RSHighlightView.setAttributesFromLinkedDictionary(objectMap, highlightView);
        return highlightView;
    }


    // parcelling part
    public RSHighlightView() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(highlightType);
        out.writeString(highlightTypeId);
        out.writeString(highlightTitle);
        out.writeString(highlightDescription);
        out.writeString(highlightSource);
        out.writeString(backgroundImageURL);
        out.writeString(highlightSourceImageURL);
        out.writeInt(backgroundPreBlurred ? 1 : 0);
    }

    public static final Creator<RSHighlightView> CREATOR =
            new Creator<RSHighlightView>() {
                public RSHighlightView createFromParcel(Parcel in) {
                    return new RSHighlightView(in);
                }

                public RSHighlightView[] newArray(int size) {
                    return new RSHighlightView[size];
                }
            };

    private RSHighlightView(Parcel in) {
        readParcel(in);
    }

    /**
     * Reads must stay in write order: the type first, then the six strings, then the flag; any
     * swap would put each later value into the wrong field.
     */
    public void readParcel(Parcel in) {
        highlightType = in.readInt();
        highlightTypeId = in.readString();
        highlightTitle = in.readString();
        highlightDescription = in.readString();
        highlightSource = in.readString();
        backgroundImageURL = in.readString();
        highlightSourceImageURL = in.readString();

        backgroundPreBlurred = in.readInt() != 0;
    }

}
