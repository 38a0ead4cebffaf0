/*
 * Forwards the outcome of recording a metric, or an error message, to the RSResponseMetricI
 * listener given at construction. The Boolean passes unchanged, so null can reach the listener.
 */
package com.gartefen.api.response;

public class RSResponseMetric implements RSResponseI {

    private RSResponseMetricI responseInterface;

    public RSResponseMetric(RSResponseMetricI callbackInterface) {
        responseInterface = callbackInterface;
    }

    public void completeMetricRecord(Boolean success) {
        responseInterface.onMetricRecordCallback(success);
    }

    @Override
    public void completeError(String error) {
        responseInterface.onAPIErrorCallback(error);
    }
}
