/*
 * Callbacks a client implements to receive a metric record result, or an error.
 */
package com.gartefen.api.response;

public interface RSResponseMetricI {

    public void onMetricRecordCallback(Boolean success);
    public void onAPIErrorCallback(String error);
}
