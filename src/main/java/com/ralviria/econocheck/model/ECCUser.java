/*
 * Persists one user record through Sugar ORM, holding credentials, branding, device coordinates
 * and an optional zipcode override. Device and zipcode coordinates live in separate fields, and
 * usingZipcode decides which pair getLatitude and getLongitude return. setZipcodeLocation and
 * resetZipcodeLocation save the record first, then push the now-active coordinates to the
 * application instance's updateLocation.
 */
package com.ralviria.econocheck.model;

import com.ralviria.econocheck.view.ECCApplication;
import com.orm.SugarRecord;

import java.util.Date;

/**
 *
 * ECCUser
 *
 * Stores the user's credentials, branding and location settings.
 *
 */

public class ECCUser extends SugarRecord {

    public String customerId;
    public String apiKey;
    public String userId;
    public String userKey;
    /**
     * Device coordinates are stored as Double.toString text; the getters read a null or empty
     * value back as "0".
     */
    public String latitude;
    public String longitude;
    public Date lastUse;

    public String appCacheKey;
    public String brandIcon;
    public String brandLogo;
    public String brandURL;

    /**
     * A non-empty zipcode makes the zipcode coordinate pair the active one; distance is kept as
     * text.
     */
    public String zipcode;
    public String zipcodeLatitude;
    public String zipcodeLongitude;
    public String distance;

    /**
     * Does nothing while a zipcode is active, so device fixes arriving then are dropped rather
     * than stored.
     */
    public void setLocation(Double latitude, Double longitude) {
        if(!usingZipcode()) {
            String lat = Double.toString(latitude);
            String lon = Double.toString(longitude);
            setLatitude(lat);
            setLongitude(lon);
            save();
        }
    }

    public void setZipcodeLocation(String zipcode, String distance, Double latitude, Double longitude) {
        this.zipcode = zipcode;
        this.distance = distance;
        this.zipcodeLatitude = Double.toString(latitude);
        this.zipcodeLongitude = Double.toString(longitude);
        this.save();
        // Parses back the strings just written; ECCApplication.updateLocation then sees
        // usingZipcode true and uses this zipcode pair.
        ECCApplication.getInstance().updateLocation(Double.parseDouble(this.zipcodeLatitude), Double.parseDouble(this.zipcodeLongitude));
    }

    public void resetZipcodeLocation() {
        this.zipcode = null;
        this.distance = null;
        this.zipcodeLatitude = null;
        this.zipcodeLongitude = null;
        this.save();
        // With the zipcode cleared, the stored device coordinates become active again; parseDouble
        // throws if they are null or not numeric, such as before any device fix, and the reset
        // still completes.
        try {
            ECCApplication.getInstance().updateLocation(Double.parseDouble(this.latitude), Double.parseDouble(this.longitude));
        } catch(Exception e) {
            // Do nothing since this could throw an error
        }
    }

    /**
     * An empty string counts as no zipcode, the same as null: "" gives false, "12345" gives true.
     */
    public Boolean usingZipcode() {
        if(zipcode != null && zipcode.isEmpty()) {
            return false;
        }
        return zipcode != null;
    }

    public String getLatitude() {
        if(usingZipcode()) {
            // Returned as stored, with no "0" fallback applied.
            return this.zipcodeLatitude;
        }
        if(this.latitude == null || this.latitude.isEmpty()) {
            return "0";
        }
        return this.latitude;
    }

    public String getLongitude() {
        if(usingZipcode()) {
            return this.zipcodeLongitude;
        }
        if(this.longitude == null || this.longitude.isEmpty()) {
            return "0";
        }
        return this.longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getDistance() {
        // The literal text "null" also counts as missing; the "10" default is written to the field
        // but not saved here.
        if(this.distance == null || this.distance.isEmpty() || this.distance.equalsIgnoreCase("null")) {
            this.distance = "10";
        }
        return this.distance;
    }

    public ECCUser() {

    }

    /**
     * Assigns every column directly without saving; the record is persisted only on a later
     * save().
     */
    public ECCUser(String customerId, String apiKey, String userId, String userKey, String latitude, String longitude, Date lastUse, String appCacheKey, String brandIcon, String brandLogo, String brandURL, String zipcode, String zipcodeLatitude, String zipcodeLongitude, String distance) {
        this.customerId = customerId;
        this.apiKey = apiKey;
        this.userId = userId;
        this.userKey = userKey;
        this.latitude = latitude;
        this.longitude = longitude;
        this.lastUse = lastUse;
        this.appCacheKey = appCacheKey;
        this.brandIcon = brandIcon;
        this.brandLogo = brandLogo;
        this.brandURL = brandURL;
        this.zipcode = zipcode;
        this.zipcodeLatitude = zipcodeLatitude;
        this.zipcodeLongitude = zipcodeLongitude;
        this.distance = distance;
    }

}
