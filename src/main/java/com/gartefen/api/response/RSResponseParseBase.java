package com.gartefen.api.response;

public class RSResponseParseBase {

    public static final String RESPONSE_SUCCESS = "SUCCESS";
    public static final String RESPONSE_ERROR = "ERROR";
    public static final String RESPONSE_ACTION = "ACTION";

    public String status;

    /*** Basic check if the string returned was successful
     *
     * @return true if successful
     */
    public boolean isSuccess() {
        // Status comparisons ignore case and need a non-null status.
        return status.equalsIgnoreCase(RESPONSE_SUCCESS);
    }

    /*** Check whether the application needs to take some action as a result of the response
     *
     * @return true if action required
     */
    public boolean isAction() {
        // ACTION is a third status, distinct from SUCCESS and ERROR.
        return status.equalsIgnoreCase(RESPONSE_ACTION);
    }

    // Returned data from classes
    public String getResponse() {
        // Empty in this base class.
        return ("");
    }

}
