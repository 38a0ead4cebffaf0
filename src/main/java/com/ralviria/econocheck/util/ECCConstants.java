/*
 * Holds app-wide string constants: a maps API key and the action names used for deal, favorite and
 * hot-deal update messages.
 */
package com.ralviria.econocheck.util;

/**
 * ECCConstants
 *
 * Generic constants for the app.
 */

public class ECCConstants {

    public static final String GOOGLE_MAPS_API_KEY = "YOUR_GOOGLE_MAPS_API_KEY";

    public static final String MESSAGE_INTENT_DEALS_UPDATE = "update_travel_deals";

    public static final String MESSAGE_INTENT_FAVORITES_UPDATE = "update_favorites";

    public static final String MESSAGE_INTENT_HOT_DEALS_UPDATE = "update_hot_deals";

}
