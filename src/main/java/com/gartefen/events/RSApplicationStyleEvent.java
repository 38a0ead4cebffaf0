/*
 * Adapts the generic response callback to a style-specific listener: a ready result goes straight
 * to onApplicationStyleReady, and an error message from completeError is forwarded to
 * onApplicationStyleError.
 */
package com.gartefen.events;

import com.gartefen.api.response.RSResponseI;

public class RSApplicationStyleEvent implements RSResponseI {
    private RSApplicationStyleEventI responseInterface;

    public RSApplicationStyleEvent(RSApplicationStyleEventI responseInterface){
        this.responseInterface = responseInterface;
    }

    public void onApplicationStyleReady(Boolean styleDeferred) {
        responseInterface.onApplicationStyleReady(styleDeferred);
    }

    @Override
    public void completeError(String message) {
        responseInterface.onApplicationStyleError(message);
    }
}
