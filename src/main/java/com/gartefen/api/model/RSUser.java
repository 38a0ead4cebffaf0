package com.gartefen.api.model;

import com.gartefen.api.response.RSResponseBase;

import java.util.Date;
import java.util.TreeMap;

/**
 * Filled by reflection: a map key sets the field with the same name, and keys with no matching
 * field are skipped.
 */
public class RSUser extends RSResponseBase {
    public String userAPIKey;
    public String userId;
    public String email;
    /**
     * Date fields are read with the pattern yyyy-MM-dd HH:mm:ss.
     */
    public Date creationDate;
    public Date lastModifiedDate;
    public Date lastLoginDate;


    /*** Class method takes a hash and returns an RSUser instance
     *
     * @param objectMap
     * @return RSUser instance
     */
    public static RSUser instanceFromDictionary(TreeMap<String, Object> objectMap) {

        // Create a new object
        RSUser modelObject = new RSUser();

        // Call setAttributesFromDictionary to load the object
        setAttributesFromDictionary(objectMap, modelObject);

        // Return a RSUser object
        return (modelObject);
    }


}
