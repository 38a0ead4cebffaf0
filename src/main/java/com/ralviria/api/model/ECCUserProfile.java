/*
 * Holds a user's name, email, postal address and brand images as strings, filled from a response
 * map by instanceFromDictionary through the inherited setAttributesFromDictionary; unlike the
 * Parcelable views, it cannot be written to a Parcel.
 */
package com.ralviria.api.model;

import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

public class ECCUserProfile extends RSResponseBase {
	public String firstName;
	public String lastName;
	public String email;
	public String address1;
	public String address2;
	public String city;
	public String state;
	public String zip;
	public String brandLogo;
	public String brandIcon;

    public static ECCUserProfile instanceFromDictionary(TreeMap<String, Object> objectMap) {
        ECCUserProfile user = new ECCUserProfile();
        setAttributesFromDictionary(objectMap, user);
        return user;
    }

}
