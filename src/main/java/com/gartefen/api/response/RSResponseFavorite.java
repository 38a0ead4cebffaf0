/*
 * Forwards favorites results to the RSResponseFavoriteI listener given at construction. The
 * favorites view passes through unchanged, and errors go to onAPIErrorCallback.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSStackedView;

public class RSResponseFavorite implements RSResponseI {

    private RSResponseFavoriteI responseInterface;

    public RSResponseFavorite(RSResponseFavoriteI callbackInterface) {
        responseInterface = callbackInterface;
    }

    public void completeFavorites(RSStackedView favorites) {
        responseInterface.onFavoriteCallback(favorites);
    }
    /**
     * Each add and delete method here passes true to its callback, so the listener gets true
     * whatever text was supplied.
     */
    public void completeFavoriteStoreAdd(String success) {
        responseInterface.onFavoriteStoreAddCallback(true);
    }
    public void completeFavoriteStoreDelete(String success) {
        responseInterface.onFavoriteStoreDeleteCallback(true);
    }
    public void completeFavoriteCouponAdd(String success) {
        responseInterface.onFavoriteCouponAddCallback(true);
    }
    public void completeFavoriteCouponDelete(String success) {
        responseInterface.onFavoriteCouponDeleteCallback(true);
    }
    @Override
    public void completeError(String error) {
        responseInterface.onAPIErrorCallback(error);
    }
}
