/*
 * Models one event, filled from a parsed response map through the base class helpers and sent
 * between Android components as a Parcelable. The CREATOR rebuilds instances through the private
 * Parcel constructor. That constructor reads five strings, the eventTiming int, fifteen more
 * strings and then three flags, matching writeToParcel field for field. getSectionIndex returns
 * the timing text in place of the base class value.
 */
package com.gartefen.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.internal.LinkedTreeMap;
import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

public class RSEvent extends RSResponseBase implements Parcelable {
    public static final Creator<RSEvent> CREATOR =
            new Creator<RSEvent>() {
                public RSEvent createFromParcel(Parcel in) {
                    return new RSEvent(in);
                }

                public RSEvent[] newArray(int size) {
                    return new RSEvent[size];
                }
            };
    /**
     * Events count as free unless set otherwise, and writeToParcel also puts this true default
     * back when the field is null.
     */
    public Boolean eventIsFree = true;
    public Boolean eventSupportsCheckin = false;
    public Boolean eventCheckinByUser = false;
    public String eventId;
    public String eventTitle;
    public String eventDescription;
    public int eventTiming;
    public String eventTimingString;
    public String eventImageURL;
    public String eventTime;
    public String eventBy;
    public String eventSource;
    public String eventExternalLink;
    public String eventStartDate;
    public String eventEndDate;
    public String eventLocation;
    public String eventLocationHTML;
    public String eventStartTime;
    public String eventEndTime;
    public String eventLocationTitle;
    public String eventLocationLatitude;
    public String eventLocationLongitude;
    public String eventStoreImageURL;
    public String eventCheckinMessage;

    public RSEvent() {
    }

    /**
     * The order here follows the writing order, not the declaration order: the start and end times
     * come right after the description, and eventTiming is the only int among the strings.
     */
    private RSEvent(Parcel in) {
        eventId = in.readString();
        eventTitle = in.readString();
        eventDescription = in.readString();
        eventStartTime = in.readString();
        eventEndTime = in.readString();
        eventTiming = in.readInt();
        eventTimingString = in.readString();
        eventImageURL = in.readString();
        eventTime = in.readString();
        eventExternalLink = in.readString();
        eventStartDate = in.readString();
        eventEndDate = in.readString();
        eventLocation = in.readString();
        eventLocationHTML = in.readString();
        eventLocationTitle = in.readString();
        eventLocationLatitude = in.readString();
        eventLocationLongitude = in.readString();
        eventStoreImageURL = in.readString();
        eventBy = in.readString();
        eventSource = in.readString();
        eventCheckinMessage = in.readString();
        eventIsFree = in.readInt() != 0;
        eventSupportsCheckin = in.readInt() != 0;
        eventCheckinByUser = in.readInt() != 0;
    }

    /**
     * Returns eventTimingString, so an event's section index is its timing text rather than the
     * base class value.
     */
    @Override
    public String getSectionIndex() {
        return eventTimingString;
    }

    /**
     * Builds an empty event and lets the base class helper set its fields from the map.
     */
    static public RSEvent instanceFromDictionary(TreeMap<String, Object> objectMap) {
        RSEvent event = new RSEvent();
        RSEvent.setAttributesFromDictionary(objectMap, event);
        return event;
    }

    static public RSEvent instanceFromLinkedDictionary(LinkedTreeMap<String, Object> objectMap) {
        RSEvent event = new RSEvent();
        RSEvent.setAttributesFromLinkedDictionary(objectMap, event);
        return event;
    }


    // parcelling part

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(eventId);
        out.writeString(eventTitle);
        out.writeString(eventDescription);
        out.writeString(eventStartTime);
        out.writeString(eventEndTime);
        out.writeInt(eventTiming);
        out.writeString(eventTimingString);
        out.writeString(eventImageURL);
        out.writeString(eventTime);
        out.writeString(eventExternalLink);
        out.writeString(eventStartDate);
        out.writeString(eventEndDate);
        out.writeString(eventLocation);
        out.writeString(eventLocationHTML);
        out.writeString(eventLocationTitle);
        out.writeString(eventLocationLatitude);
        out.writeString(eventLocationLongitude);
        out.writeString(eventStoreImageURL);
        out.writeString(eventBy);
        out.writeString(eventSource);
        out.writeString(eventCheckinMessage);

        // A null eventIsFree is set back to true on this object itself before writing. The parcel
        // then carries 1, so both this instance and the copy read as free; the other two flags
        // have no such step.
        if (eventIsFree == null ) {
            eventIsFree = true;
        }

        out.writeInt(eventIsFree ? 1 : 0);
        out.writeInt(eventSupportsCheckin ? 1 : 0);
        out.writeInt(eventCheckinByUser ? 1 : 0);


    }
}
