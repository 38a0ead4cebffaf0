/*
 * Adapts the RSResponseI completion contract to a deals listener: each complete method passes its
 * argument unchanged to the matching callback on the ECCAPIResponseDealsI given at construction,
 * and errors go to onAPIErrorCallback.
 */
package com.ralviria.api.response;

import com.ralviria.api.model.ECCActionView;
import com.ralviria.api.model.ECCEntertainmentView;
import com.ralviria.api.model.ECCRedeemView;
import com.gartefen.api.response.RSResponseI;

import java.util.ArrayList;

public class ECCAPIResponseDeals implements RSResponseI {
    /**
     * Set once by the constructor and never null-checked, so a null listener makes every complete
     * call throw NullPointerException.
     */
    private ECCAPIResponseDealsI responseInterface;

    public ECCAPIResponseDeals(ECCAPIResponseDealsI callbackInterface) {
        this.responseInterface = callbackInterface;
    }

    public void completeCategoryDeals(ArrayList<ECCEntertainmentView> dealView) {
        this.responseInterface.onCategoryDealsCallback(dealView);
    }

    public void completeCategoryDealDetail(ECCEntertainmentView dealView) {
        this.responseInterface.onCategoryDealDetailCallback(dealView);
    }

    public void completeCategoryDealRedeem(ECCRedeemView redeemedView) {
        this.responseInterface.onCategoryDealRedeemCallback(redeemedView);
    }

    public void completeAction(ECCActionView actionView) {
        this.responseInterface.onAPIActionCallback(actionView);
    }

    @Override
    public void completeError(String status) {
        this.responseInterface.onAPIErrorCallback(status);
    }
}
