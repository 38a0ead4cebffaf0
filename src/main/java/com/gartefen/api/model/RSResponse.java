/*
 * Wraps a status and response string; isSuccess compares status to SUCCESS ignoring case, so
 * "success" also counts and a null status throws NullPointerException.
 */
package com.gartefen.api.model;

public class RSResponse {
    public static final String RESPONSE_SUCCESS = "SUCCESS";
    public static final String RESPONSE_ERROR   = "ERROR";

    public String status;
    public String response;
    
    public boolean isSuccess() {
        return (status.equalsIgnoreCase(RESPONSE_SUCCESS));
    }

}
