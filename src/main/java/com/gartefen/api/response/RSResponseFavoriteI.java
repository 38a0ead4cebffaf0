/*
 * Callbacks a client implements to receive favorites, the results of adding and deleting stores
 * and coupons, or an error.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSStackedView;

public interface RSResponseFavoriteI {

    public void onFavoriteCallback(RSStackedView favorites);
    public void onFavoriteStoreAddCallback(Boolean success);
    public void onFavoriteStoreDeleteCallback(Boolean success);
    public void onFavoriteCouponAddCallback(Boolean success);
    public void onFavoriteCouponDeleteCallback(Boolean success);
    public void onAPIErrorCallback(String error);
}
