/*
 * Holds two message totals, filled either from a decoded key-value map through the RSResponseBase
 * helpers or from an Android Parcel. writeToParcel writes them back as two ints in a fixed order.
 */
package com.gartefen.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.internal.LinkedTreeMap;
import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

public class RSMessageCount extends RSResponseBase implements Parcelable {
	
    public int messages;
    public int messagesUnread;

    public RSMessageCount() {}

    /**
     * Builds an empty instance and hands it to RSResponseBase, which copies entries from the
     * sorted map onto its fields; how keys map to fields is decided by that helper.
     */
    public static RSMessageCount instanceFromDictionary(TreeMap<String, Object> objectMap) {
        RSMessageCount messageCount = new RSMessageCount();
        RSResponseBase.setAttributesFromDictionary(objectMap, messageCount);
        return messageCount;
    }

    public static RSMessageCount instanceFromLinkedDictionary(LinkedTreeMap<String, Object> objectMap) {
        RSMessageCount messageCount = new RSMessageCount();
        RSResponseBase.setAttributesFromLinkedDictionary(objectMap, messageCount);
        return messageCount;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
        // messages goes first and messagesUnread second; the Parcel constructor reads in this same
        // order, so swapping either side swaps the two counts.
        out.writeInt(messages);
        out.writeInt(messagesUnread);
	}
	
    public static final Parcelable.Creator<RSMessageCount> CREATOR = new Parcelable.Creator<RSMessageCount>() {

        public RSMessageCount createFromParcel(Parcel in) {
            return new RSMessageCount(in);
        }

        public RSMessageCount[] newArray(int size) {
            return new RSMessageCount[size];
        }
    };

    private RSMessageCount(Parcel in) {
        messages = in.readInt();
        messagesUnread = in.readInt();
    }
}
