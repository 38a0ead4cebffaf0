/*
 * Describes a provider listing with address, contact, specialty and distance strings. It can be
 * filled from a TreeMap, or from a Gson LinkedTreeMap through the static method that shares its
 * name with the inherited two-argument setter. It passes between Android components as a Parcel
 * whose fourteen strings follow alphabetical field order, not declaration order, in both
 * writeToParcel and the private constructor.
 */
package com.ralviria.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.internal.LinkedTreeMap;
import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

public class ECCProvider extends RSResponseBase implements Parcelable {
	public String providerId;
	public String address;
	public String address2;
	public String city;
	public String descriptionText;
	public String doctor;
	public String kilometers;
	public String location;
	public String miles;
	public String office;
	public String phone;
	public String specialty;
	public String state;
	public String zipcode;

    public static ECCProvider instanceFromDictionary(TreeMap<String, Object> objectMap) {
        ECCProvider provider = new ECCProvider();
        setAttributesFromDictionary(objectMap, provider);
        return provider;
    }
    /**
     * Despite its name this is a factory that returns a new instance. Because it takes one
     * argument, the call inside resolves to the inherited two-argument
     * setAttributesFromLinkedDictionary, not to itself.
     */
    public static ECCProvider setAttributesFromLinkedDictionary(LinkedTreeMap<String, Object> objectMap){
    	ECCProvider provider = new ECCProvider();
    	setAttributesFromLinkedDictionary(objectMap, provider);
    	return provider;
    }
	public ECCProvider() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(address);
		out.writeString(address2);
		out.writeString(city);
		out.writeString(descriptionText);
		out.writeString(doctor);
		out.writeString(kilometers);
		out.writeString(location);		
		out.writeString(miles);
		out.writeString(office);
		out.writeString(phone);
		// providerId is declared first but written eleventh, in its alphabetical slot, and the
		// reader uses that same slot.
		out.writeString(providerId);
		out.writeString(specialty);
		out.writeString(state);
		out.writeString(zipcode);
	}
	
    public static final Parcelable.Creator<ECCProvider> CREATOR = new Parcelable.Creator<ECCProvider>() {
        public ECCProvider createFromParcel(Parcel in) {
            return new ECCProvider(in);
        }

        public ECCProvider[] newArray(int size) {
            return new ECCProvider[size];
        }
    };

    /**
     * Mirrors writeToParcel exactly; a field added to only one side shifts every string after it.
     */
    private ECCProvider(Parcel in) {
    	address = in.readString();
    	address2 = in.readString();
    	city = in.readString();
    	descriptionText = in.readString();
    	doctor = in.readString();
    	kilometers = in.readString();
    	location = in.readString();
    	miles = in.readString();
    	office = in.readString();
    	phone = in.readString();
    	providerId = in.readString();
    	specialty = in.readString();
    	state = in.readString();
    	zipcode = in.readString();
    }

}
