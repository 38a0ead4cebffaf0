/*
 * Listener contract for deal results, with one callback per kind of deal payload plus action and
 * error callbacks, each fired by the matching complete method of ECCAPIResponseDeals.
 */
package com.ralviria.api.response;

import com.ralviria.api.model.ECCActionView;
import com.ralviria.api.model.ECCEntertainmentView;
import com.ralviria.api.model.ECCRedeemView;

import java.util.ArrayList;

public interface ECCAPIResponseDealsI {

    void onCategoryDealsCallback(ArrayList<ECCEntertainmentView> dealView);
    void onCategoryDealDetailCallback(ECCEntertainmentView dealView);
    void onCategoryDealRedeemCallback(ECCRedeemView redeemedView);
    void onAPIActionCallback(ECCActionView actionView);
    void onAPIErrorCallback(String responseStatus);
}
