/*
 * Turns a plain stacked view into a highlight stacked view by copying the eleven listed field
 * values across. Lists such as coupons and stores are shared between both objects, not duplicated.
 * highlights and topFavorites start as empty lists, and this conversion does not fill them.
 */
package com.gartefen.api.model;

import java.util.ArrayList;

public class RSHighlightStackedView extends RSStackedView {
    public ArrayList<RSHighlightContainer> highlights = new ArrayList();
    public ArrayList<RSStore> topFavorites = new ArrayList();

    public static RSHighlightStackedView generateFromStackedView(RSStackedView stackedView) {
        RSHighlightStackedView highlightView = new RSHighlightStackedView();
        highlightView.advertisements = stackedView.advertisements;
        highlightView.advertisingOrder = stackedView.advertisingOrder;
        highlightView.checkin = stackedView.checkin;
        highlightView.coupons = stackedView.coupons;
        highlightView.events = stackedView.events;
        highlightView.externalLink = stackedView.externalLink;
        highlightView.message = stackedView.message;
        highlightView.redeemMessageTitle = stackedView.redeemMessageTitle;
        highlightView.redeemUserMessage = stackedView.redeemUserMessage;
        highlightView.rewards = stackedView.rewards;
        highlightView.stores = stackedView.stores;
        return highlightView;
    }
}
