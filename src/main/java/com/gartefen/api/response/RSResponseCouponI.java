/*
 * Callbacks a client implements to receive coupon views, one coupon, a share link, an add result,
 * or an error.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSCoupon;
import com.gartefen.api.model.RSStackedView;

public interface RSResponseCouponI {

    public void onCouponsCallback(RSStackedView content);
    public void onCouponDetailCallback(RSCoupon coupon);
    public void onCouponForStoreCallback(RSStackedView content);
    public void onShareURLCallback(String shareURL);
    public void onAddCouponCallback(Boolean success);
    public void onAPIErrorCallback(String error);
}
