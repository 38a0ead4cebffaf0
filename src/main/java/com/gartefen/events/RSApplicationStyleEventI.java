package com.gartefen.events;

/**
 * Told when the application style (the affiliate) has loaded, or why it could not.
 */
public interface RSApplicationStyleEventI {
    public void onApplicationStyleReady(Boolean styleDeferred);
    public void onApplicationStyleError(String error);
}
