/*
 * Chat summary model filled from a response map and passed between Android components through a
 * Parcel. Twelve text fields, one mood number and three Boolean flags are written in a fixed
 * order. The private constructor reads them back in that same order, so adding or moving a field
 * means changing both places together.
 */
package com.gartefen.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.internal.LinkedTreeMap;
import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

public class RSChat extends RSResponseBase implements Parcelable {
    public String chatId;
    public String fromId;
    public String fromName;
    public String fromImage;
    public String toId;
    public String toName;
    public String toImage;
    public String lastMessage;
    public String lastMessageBy;
    public String lastMessageByName;
    public String lastMessageByImage;
    public String timeSinceLastMessage;
    /**
     * A primitive int, so it is 0 on a new object and is parcelled directly with writeInt.
     */
    public int initialMood;
    /**
     * These flags start as false rather than null. writeToParcel unboxes them, and unboxing a null
     * would throw NullPointerException.
     */
    public Boolean fromViewedSinceModified = false;
    public Boolean toViewedSinceModified = false;
    public Boolean initatedByMood = false;

    public static RSChat instanceFromDictionary(TreeMap<String, Object> objectMap){
        RSChat chat = new RSChat();
        setAttributesFromDictionary(objectMap, chat);
        return chat;
    }

    public static RSChat instanceFromLinkedDictionary(LinkedTreeMap<String, Object> objectMap){
        RSChat chat = new RSChat();
        setAttributesFromLinkedDictionary(objectMap,chat);
        return chat;
    }

    public RSChat(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(chatId);
        out.writeString(fromId);
        out.writeString(fromName);
        out.writeString(fromImage);
        out.writeString(toId);
        out.writeString(toName);
        out.writeString(toImage);
        out.writeString(lastMessage);
        out.writeString(lastMessageBy);
        out.writeString(lastMessageByName);
        out.writeString(lastMessageByImage);
        out.writeString(timeSinceLastMessage);
        out.writeInt(initialMood);
        // Each flag is stored as an int, 1 for true and 0 for false, because Boolean fields are
        // written here with writeInt.
        out.writeInt(fromViewedSinceModified ? 1 : 0);
        out.writeInt(toViewedSinceModified ? 1 : 0);
        out.writeInt(initatedByMood ? 1 : 0);
    }

    /**
     * Android uses this static CREATOR field to rebuild a chat from a parcel through the private
     * constructor below.
     */
    public static final Parcelable.Creator<RSChat> CREATOR
            = new Parcelable.Creator<RSChat>() {
        public RSChat createFromParcel(Parcel in) {
            return new RSChat(in);
        }

        public RSChat[] newArray(int size) {
            return new RSChat[size];
        }
    };

    private RSChat(Parcel in) {
        chatId = in.readString();
        fromId = in.readString();
        fromName = in.readString();
        fromImage = in.readString();
        toId = in.readString();
        toName = in.readString();
        toImage = in.readString();
        lastMessage = in.readString();
        lastMessageBy = in.readString();
        lastMessageByName = in.readString();
        lastMessageByImage = in.readString();
        timeSinceLastMessage = in.readString();
        initialMood = in.readInt();
        // Any nonzero int reads back as true, so the 1 or 0 written by writeToParcel restores the
        // same flag.
        fromViewedSinceModified = in.readInt() == 0 ? false : true;
        toViewedSinceModified = in.readInt() == 0 ? false : true;
        initatedByMood = in.readInt() == 0 ? false : true;
    }
}
