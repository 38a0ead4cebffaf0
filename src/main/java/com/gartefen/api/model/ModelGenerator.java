/*
 * Converts a parsed API response, held as a map of keys to loosely typed values, into the app's
 * view models for a store, a stacked home view, a highlight view, a user's rewards and a referral.
 * Each method reads named keys from responseObject.response and turns each list entry into a model
 * through that model's instanceFromLinkedDictionary factory. The results go into a fresh view
 * object. Missing list keys yield empty lists, missing text or number keys yield null, and missing
 * flags yield false. generateHighlightView reuses generateStackedView on the same response before
 * adding its own lists.
 */
package com.gartefen.api.model;

import com.google.gson.internal.LinkedTreeMap;
import com.gartefen.api.response.RSResponseMap;
import com.gartefen.view.RSApplication;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Has only static methods and no fields, so its builders share nothing between calls and can be
 * called in any order.
 */
public class ModelGenerator {
    /**
     * Builds the full store view. Eight lists are filled in turn, the entry for today is picked
     * out of the hours, and then text, numbers, nested objects and flags are copied. A list key
     * that is absent or null leaves its list empty. A value under a list key that is not a list,
     * or an entry that is not a LinkedTreeMap, throws ClassCastException out of this method.
     */
    public static RSStoreExpanded generateExpandedStoreView(RSResponseMap responseObject){
        ArrayList<RSCoupon> couponsCreate = new ArrayList<RSCoupon>();
        ArrayList coupons = (ArrayList)responseObject.response.get("coupons");

        if(coupons != null){
            for(int i = 0; i < coupons.size(); i++){
                LinkedTreeMap<String,Object> coupon = (LinkedTreeMap<String,Object>)coupons.get(i);
                RSCoupon instance = RSCoupon.instanceFromLinkedDictionary(coupon);
                couponsCreate.add(instance);
            }
        }

        ArrayList<String> keywordsCreate = new ArrayList<String>();
        ArrayList keywords = (ArrayList)responseObject.response.get("keywords");

        if(keywords != null) {
            for (int i = 0; i < keywords.size(); i++) {
                // Keywords are kept as text through toString, so a numeric entry such as 5.0
                // becomes "5.0" instead of failing a cast. A null entry throws
                // NullPointerException.
                String keyword = keywords.get(i).toString();
                keywordsCreate.add(keyword);
            }
        }

        ArrayList<RSReward> rewardsCreate = new ArrayList<RSReward>();
        ArrayList rewardsList = (ArrayList)responseObject.response.get("rewards");

        if(rewardsList != null) {
            for (int i = 0; i < rewardsList.size(); i++) {
                LinkedTreeMap<String, Object> reward = (LinkedTreeMap<String, Object>) rewardsList.get(i);
                RSReward rewardInstance = RSReward.instanceFromLinkedDictionary(reward);
                rewardsCreate.add(rewardInstance);
            }
        }

        ArrayList<RSLink> linksCreate = new ArrayList<RSLink>();
        ArrayList links = (ArrayList)responseObject.response.get("links");

        if(links != null) {
            for (int i = 0; i < links.size(); i++) {
                LinkedTreeMap<String, Object> link = (LinkedTreeMap<String, Object>) links.get(i);
                RSLink linkInstance = RSLink.instanceFromLinkedDictionary(link);
                linksCreate.add(linkInstance);
            }
        }

        ArrayList<RSLocation> locationsCreate = new ArrayList<RSLocation>();
        ArrayList locations = (ArrayList)responseObject.response.get("locations");

        if(locations != null) {
            for (int i = 0; i < locations.size(); i++) {
                LinkedTreeMap<String, Object> location = (LinkedTreeMap<String, Object>) locations.get(i);
                RSLocation locationInstance = RSLocation.instanceFromLinkedDictionary(location);
                locationsCreate.add(locationInstance);
            }
        }

        ArrayList<RSEvent> eventsCreate = new ArrayList<RSEvent>();
        ArrayList events = (ArrayList)responseObject.response.get("events");

        if(events != null) {
            for (int i = 0; i < events.size(); i++) {
                LinkedTreeMap<String, Object> event = (LinkedTreeMap<String, Object>) events.get(i);
                RSEvent eventInstance = RSEvent.instanceFromLinkedDictionary(event);
                eventsCreate.add(eventInstance);
            }
        }

        ArrayList<RSPhoto> photosCreate = new ArrayList<RSPhoto>();
        ArrayList photos = (ArrayList)responseObject.response.get("photos");

        if(photos != null) {
            for (int i = 0; i < photos.size(); i++) {
                LinkedTreeMap<String, Object> photo = (LinkedTreeMap<String, Object>) photos.get(i);
                RSPhoto photoInstance = RSPhoto.instanceFromLinkedDictionary(photo);
                photosCreate.add(photoInstance);
            }
        }

        ArrayList<RSReview> reviewsCreate = new ArrayList<RSReview>();
        ArrayList reviews = (ArrayList)responseObject.response.get("reviews");

        if(reviews != null) {
            for (int i = 0; i < reviews.size(); i++) {
                LinkedTreeMap<String, Object> review = (LinkedTreeMap<String, Object>) reviews.get(i);
                RSReview reviewInstance = RSReview.instanceFromLinkedDictionary(review);
                reviewsCreate.add(reviewInstance);
            }
        }

        // Stays null when there are no hours or no entry is marked as today.
        RSStoreHours todaysHours = null;
        ArrayList<RSStoreHours> hoursCreate = new ArrayList<RSStoreHours>();
        ArrayList hours = (ArrayList)responseObject.response.get("hours");

        if(hours != null) {
            for (int i = 0; i < hours.size(); i++) {
                LinkedTreeMap<String, Object> hour = (LinkedTreeMap<String, Object>) hours.get(i);
                RSStoreHours hourInstance = RSStoreHours.instanceFromLinkedDictionary(hour);
                // The null check comes before reading isToday, so a null result from the factory
                // does not throw. When several entries are marked today, the last one wins: if
                // entries 2 and 3 of three are both today, entry 3 ends up here.
                if(hourInstance != null && hourInstance.isToday) {
                    todaysHours = hourInstance;
                }
                // Every converted entry is kept, including a null one, so hours keeps the
                // response's order and length.
                hoursCreate.add(hourInstance);
            }
        }

        RSStoreExpanded expanded = new RSStoreExpanded();
        expanded.coupons = couponsCreate;
        expanded.keywords = keywordsCreate;
        expanded.rewards = rewardsCreate;
        expanded.locations = locationsCreate;
        expanded.links = linksCreate;
        expanded.photos = photosCreate;
        expanded.events = eventsCreate;
        expanded.reviews = reviewsCreate;
        expanded.hours = hoursCreate;
        expanded.todaysHours = todaysHours;
        // A missing "about" leaves null. A non-text value throws ClassCastException, which nothing
        // here catches.
        expanded.about = (String)responseObject.response.get("about");

        // The rating is expected as text, so "4.5" gives 4.5. A numeric value fails the String
        // cast and text such as "n/a" fails parsing. Either failure is swallowed, and rating keeps
        // its initial value.
        if(responseObject.response.containsKey("rating")){
            try {
                expanded.rating = Double.parseDouble((String) responseObject.response.get("rating"));
            }catch(Exception ex){

            }
        }

        // Any failure here is swallowed. The assignment runs before decryptChat, so chat stays set
        // to the converted object even when decryptChat throws.
        if(responseObject.response.containsKey("chat")){
            try {
                LinkedTreeMap<String, Object> chat = (LinkedTreeMap<String, Object>) responseObject.response.get("chat");
                expanded.chat = RSChat.instanceFromLinkedDictionary(chat);
                RSApplication.getInstance().decryptChat(expanded.chat);
            }catch(Exception ex){

            }
        }

        // As with chat, a conversion failure is swallowed and nearbyLocation stays unset.
        if(responseObject.response.containsKey("nearbyLocation")){
            try {
                LinkedTreeMap<String, Object> location = (LinkedTreeMap<String, Object>) responseObject.response.get("nearbyLocation");
                expanded.nearbyLocation = RSLocation.instanceFromLinkedDictionary(location);
            }catch(Exception ex){

            }
        }

        // These casts accept only Double or null. A missing key gives null, while a value of any
        // other type throws ClassCastException.
        expanded.numberOfPoints = (Double)responseObject.response.get("numberOfPoints");
        expanded.numberOfVisits = (Double)responseObject.response.get("numberOfVisits");
        expanded.lastStoreVisit = (String)responseObject.response.get("lastStoreVisit");
        expanded.numberOfUserCheckins = (Double)responseObject.response.get("numberOfUserCheckins");
        expanded.numberOfPointsTillNexReward = (Double)responseObject.response.get("numberOfPointsTillNexReward");

        // Each flag goes through isTrue, so a missing or null key reads as false instead of
        // leaving a null Boolean.
        expanded.usesBeacons = isTrue(responseObject.response,"usesBeacons");
        expanded.storeFavorite = isTrue(responseObject.response,"storeFavorite");
        expanded.storeHasRewards = isTrue(responseObject.response,"storeHasRewards");
        expanded.messagesEnabled = isTrue(responseObject.response,"messagesEnabled");
        expanded.hasDistance = isTrue(responseObject.response,"hasDistance");
        expanded.canCheckin = isTrue(responseObject.response,"canCheckin");
        expanded.hasCheckedInToday = isTrue(responseObject.response,"hasCheckedInToday");
        expanded.hasRecordedSentimentToday = isTrue(responseObject.response,"hasRecordedSentimentToday");

        expanded.storeMenuTitle = (String)responseObject.response.get("storeMenuTitle");
        expanded.storeMenuLink = (String)responseObject.response.get("storeMenuLink");
        expanded.storeImageCoverURL = (String)responseObject.response.get("storeImageCoverURL");


        return expanded;
    }

    /**
     * Reads a flag from the map and turns null into false: an absent "usesBeacons" returns false,
     * and a stored true returns true. A value of any type other than Boolean throws
     * ClassCastException.
     */
    public static Boolean isTrue(TreeMap response,String field){
        Boolean isTrue = (Boolean)response.get(field);
        if(isTrue == null){
            isTrue = false;
        }
        return isTrue;
    }

    /**
     * Builds the highlight view on top of the stacked view. generateStackedView runs first on the
     * same response, and its result is handed to RSHighlightStackedView.generateFromStackedView.
     * Then topFavorites and highlights are filled from their own keys.
     */
    public static RSHighlightStackedView generateHighlightView(RSResponseMap responseObject){
        RSStackedView stackedView = generateStackedView(responseObject);
        RSHighlightStackedView highlightStackedView = RSHighlightStackedView.generateFromStackedView(stackedView);

        // A new list is assigned before the loop, so a missing "topFavorites" key still gives an
        // empty list, never null. Any value generateFromStackedView set for this field is
        // replaced.
        highlightStackedView.topFavorites = new ArrayList<RSStore>();
        ArrayList favorites = (ArrayList)responseObject.response.get("topFavorites");
        if(favorites != null) {
            for (int i = 0; i < favorites.size(); i++) {
                LinkedTreeMap<String, Object> favorite = (LinkedTreeMap<String, Object>) favorites.get(i);
                RSStore instance = RSStore.instanceFromLinkedDictionary(favorite);
                highlightStackedView.topFavorites.add(instance);
            }
        }

        highlightStackedView.highlights = new ArrayList<RSHighlightContainer>();
        ArrayList highlights = (ArrayList)responseObject.response.get("highlights");
        if(highlights != null) {
            for (int i = 0; i < highlights.size(); i++) {
                LinkedTreeMap<String, Object> highlightContainer = (LinkedTreeMap<String, Object>) highlights.get(i);
                RSHighlightContainer instance = RSHighlightContainer.instanceFromLinkedDictionary(highlightContainer);
                highlightStackedView.highlights.add(instance);
            }
        }

        return highlightStackedView;
    }


    /**
     * Builds the stacked view from coupons, stores, advertisements, the advertising order and
     * events, plus an external link and optional checkin and message objects.
     */
    public static RSStackedView generateStackedView(RSResponseMap responseObject){
        ArrayList<RSCoupon> couponsCreate = new ArrayList<RSCoupon>();
        ArrayList coupons = (ArrayList)responseObject.response.get("coupons");

        if(coupons != null){
            for(int i = 0; i < coupons.size(); i++){
                LinkedTreeMap<String,Object> coupon = (LinkedTreeMap<String,Object>)coupons.get(i);
                RSCoupon instance = RSCoupon.instanceFromLinkedDictionary(coupon);
                couponsCreate.add(instance);
            }
        }

        ArrayList<RSStore> storesCreate = new ArrayList<RSStore>();
        ArrayList stores = (ArrayList)responseObject.response.get("stores");

        if(stores != null) {
            for (int i = 0; i < stores.size(); i++) {
                LinkedTreeMap<String, Object> store = (LinkedTreeMap<String, Object>) stores.get(i);
                RSStore storeInstance = RSStore.instanceFromLinkedDictionary(store);
                storesCreate.add(storeInstance);
            }
        }

        ArrayList<RSAdvertisement> advertisementsCreate = new ArrayList<RSAdvertisement>();
        ArrayList advertisements = (ArrayList)responseObject.response.get("advertisements");

        if(advertisements != null) {
            for (int i = 0; i < advertisements.size(); i++) {
                LinkedTreeMap<String, Object> advertisement = (LinkedTreeMap<String, Object>) advertisements.get(i);
                RSAdvertisement adInstance = RSAdvertisement.instanceFromLinkedDictionary(advertisement);
                advertisementsCreate.add(adInstance);
            }
        }

        // The key read here is "advertisingOrder". Its entries become integer positions, kept in
        // response order.
        ArrayList advertisementOrderCreate = (ArrayList)responseObject.response.get("advertisingOrder");
        ArrayList<Integer> advertisementOrder = new ArrayList<Integer>();

        if(advertisementOrderCreate != null) {
            for (int i = 0; i < advertisementOrderCreate.size(); i++) {
                // Each entry's text is a number such as "2", or 2.0 when the array holds numbers.
                // Anything else throws NumberFormatException, which is not caught.
                String position = advertisementOrderCreate.get(i).toString();
                // The value goes through Double first so that both "2" and "2.0" parse. The int
                // cast then drops any fraction, so "2.7" becomes 2.
                advertisementOrder.add((int) Double.parseDouble(position));
            }
        }

        ArrayList<RSEvent> eventsCreate = new ArrayList<RSEvent>();
        ArrayList events = (ArrayList)responseObject.response.get("events");
        if(events != null) {
            for (int i = 0; i < events.size(); i++) {
                LinkedTreeMap<String, Object> event = (LinkedTreeMap<String, Object>) events.get(i);
                RSEvent eventInstance = RSEvent.instanceFromLinkedDictionary(event);
                eventsCreate.add(eventInstance);
            }
        }

        RSStackedView rsmobile = new RSStackedView();
        rsmobile.coupons = couponsCreate;
        rsmobile.stores = storesCreate;
        rsmobile.advertisements = advertisementsCreate;
        rsmobile.advertisingOrder = advertisementOrder;
        rsmobile.events = eventsCreate;
        rsmobile.externalLink = (String)responseObject.response.get("externalLink");

        // Unlike in the store view, checkin and message are converted outside any try block. A
        // value that is not a LinkedTreeMap throws ClassCastException out of this method. A
        // present key holding null is passed to the factory as null.
        if(responseObject.response.containsKey("checkin")){
           LinkedTreeMap checkinMap = (LinkedTreeMap)responseObject.response.get("checkin");
           rsmobile.checkin = RSCheckin.instanceFromLinkedDictionary(checkinMap);
        }

        if(responseObject.response.containsKey("message")){
           LinkedTreeMap messageMap = (LinkedTreeMap)responseObject.response.get("message");
           rsmobile.message = RSChat.instanceFromLinkedDictionary(messageMap);
        }

        return rsmobile;
    }

    /**
     * Builds the rewards view from the "stores" and "rewards" lists only. Each missing list gives
     * an empty one.
     */
    public static RSUserRewardsView generateUserRewardsView(RSResponseMap responseObject){
        ArrayList<RSStore> storesCreate = new ArrayList<RSStore>();
        ArrayList stores = (ArrayList)responseObject.response.get("stores");

        if(stores != null) {
            for (int i = 0; i < stores.size(); i++) {
                LinkedTreeMap<String, Object> store = (LinkedTreeMap<String, Object>) stores.get(i);
                RSStore storeInstance = RSStore.instanceFromLinkedDictionary(store);
                storesCreate.add(storeInstance);
            }
        }

        ArrayList<RSReward> rewardsCreate = new ArrayList<RSReward>();
        ArrayList rewardList = (ArrayList)responseObject.response.get("rewards");

        if(rewardList != null) {
            for (int i = 0; i < rewardList.size(); i++) {
                LinkedTreeMap<String, Object> reward = (LinkedTreeMap<String, Object>) rewardList.get(i);
                RSReward rewardInstance = RSReward.instanceFromLinkedDictionary(reward);
                rewardsCreate.add(rewardInstance);
            }
        }


        RSUserRewardsView rewardsView = new RSUserRewardsView();
        rewardsView.rewards = rewardsCreate;
        rewardsView.stores = storesCreate;
        return rewardsView;
    }

    /**
     * Builds the referral view from coupons, stores and rewards plus three text fields. A missing
     * text key leaves its field null, and a non-text value throws ClassCastException.
     */
    public static RSReferral generateReferralView(RSResponseMap responseObject){
        ArrayList<RSCoupon> couponsCreate = new ArrayList<RSCoupon>();
        ArrayList coupons = (ArrayList)responseObject.response.get("coupons");

        if(coupons != null){
            for(int i = 0; i < coupons.size(); i++){
                LinkedTreeMap<String,Object> coupon = (LinkedTreeMap<String,Object>)coupons.get(i);
                RSCoupon instance = RSCoupon.instanceFromLinkedDictionary(coupon);
                couponsCreate.add(instance);
            }
        }

        ArrayList<RSStore> storesCreate = new ArrayList<RSStore>();
        ArrayList stores = (ArrayList)responseObject.response.get("stores");

        if(stores != null) {
            for (int i = 0; i < stores.size(); i++) {
                LinkedTreeMap<String, Object> store = (LinkedTreeMap<String, Object>) stores.get(i);
                RSStore storeInstance = RSStore.instanceFromLinkedDictionary(store);
                storesCreate.add(storeInstance);
            }
        }

        ArrayList<RSReward> rewardsCreate = new ArrayList<RSReward>();
        ArrayList rewards = (ArrayList)responseObject.response.get("rewards");

        if(rewards != null) {
            for (int i = 0; i < rewards.size(); i++) {
                LinkedTreeMap<String, Object> rewardMap = (LinkedTreeMap<String, Object>) rewards.get(i);
                RSReward reward = RSReward.instanceFromLinkedDictionary(rewardMap);
                rewardsCreate.add(reward);
            }
        }

        ArrayList advertisementOrderCreate = (ArrayList)responseObject.response.get("advertisingOrder");
        ArrayList<Integer> advertisementOrder = new ArrayList<Integer>();
        if(advertisementOrderCreate != null) {
            for (int i = 0; i < advertisementOrderCreate.size(); i++) {
                String position = advertisementOrderCreate.get(i).toString();
                advertisementOrder.add((int) Double.parseDouble(position));
            }
        }

        RSReferral referral = new RSReferral();
        referral.coupons = couponsCreate;
        referral.stores = storesCreate;
        referral.rewards = rewardsCreate;
        referral.redeemMessageTitle = (String)responseObject.response.get("redeemMessageTitle");
        referral.redeemURL = (String)responseObject.response.get("redeemURL");
        referral.redeemUserMessage = (String)responseObject.response.get("redeemUserMessage");

        return referral;
    }

}
