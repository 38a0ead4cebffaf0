/*
 * Callbacks a client implements to receive a view of events, one event, or an error.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSEvent;
import com.gartefen.api.model.RSHighlightStackedView;

public interface RSResponseEventI {
    public void onEventsCallback(RSHighlightStackedView events);
    public void onEventDetailCallback(RSEvent event);
    public void onAPIErrorCallback(String error);
}
