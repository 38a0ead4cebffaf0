/*
 * Forwards coupon results to the RSResponseCouponI listener given at construction. Coupon views,
 * one coupon's detail, a store's coupons, a share link, and the outcome of adding a coupon each
 * reach the matching callback unchanged, and errors go to onAPIErrorCallback.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSCoupon;
import com.gartefen.api.model.RSStackedView;

public class RSResponseCoupon implements RSResponseI {

    private RSResponseCouponI responseInterface;

    public RSResponseCoupon(RSResponseCouponI callbackInterface) {
        responseInterface = callbackInterface;
    }

    public void completeCoupons(RSStackedView content) {
        responseInterface.onCouponsCallback(content);
    }
    public void completeCouponDetail(RSCoupon coupon) {
        responseInterface.onCouponDetailCallback(coupon);
    }

    public void completeCouponsForStore(RSStackedView content) {
        responseInterface.onCouponForStoreCallback(content);
    }

    public void completeShareURL(String shareURL) {
        responseInterface.onShareURLCallback(shareURL);
    }

    /**
     * The Boolean is passed on as given, so the listener may receive null.
     */
    public void completeAddCoupon(Boolean success) {
        responseInterface.onAddCouponCallback(success);
    }

    @Override
    public void completeError(String error) {
        responseInterface.onAPIErrorCallback(error);
    }
}
