package com.gartefen.api.response;

import java.util.TreeMap;

public class RSResponseMap {

    public static final String RESPONSE_SUCCESS = "SUCCESS";
    public static final String RESPONSE_ERROR = "ERROR";

    public String status;
    public TreeMap<String, Object> response;

    /*** Basic check if the string returned was successful
     *
     * @return true if successful
     */
    public boolean isSuccess() {
        // The comparison is case-insensitive, so "success" also counts. Status must be set, or
        // this throws NullPointerException.
        return status.equalsIgnoreCase(RESPONSE_SUCCESS);
    }
}
