package com.gartefen.api.response;

/**
 *
 * Generic interface for various response types
 *
 *
 */
public interface RSResponseI {

    // Called with the error message when a request fails
    public void completeError(String error);
}
