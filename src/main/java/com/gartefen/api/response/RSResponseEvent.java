/*
 * Forwards event results to the RSResponseEventI listener given at construction: a view of events,
 * one event's detail, or an error message. The public methods share their names with the listener
 * callbacks they call.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSEvent;
import com.gartefen.api.model.RSHighlightStackedView;

public class RSResponseEvent implements RSResponseI {

    private RSResponseEventI responseInterface;

    public RSResponseEvent(RSResponseEventI callbackInterface) {
        responseInterface = callbackInterface;
    }

    public void onEventsCallback(RSHighlightStackedView events) {
        responseInterface.onEventsCallback(events);
    }

    public void onEventDetailCallback(RSEvent event) {
        responseInterface.onEventDetailCallback(event);
    }

    @Override
    public void completeError(String error) {
        responseInterface.onAPIErrorCallback(error);
    }

}
