/*
 * Exercises the toolkit's API layer. Live calls go through GarteFenAPI or RSApplication with
 * callbacks that store whatever arrives in the shared result reference, and each test waits with
 * await until it is set. Other tests wrap JSON fragments with Gson the way replies are read and
 * check how the model factories handle them. The factories must accept whole numbers arriving as
 * doubles, skip list fields and parcel missing flags as false.
 */
package com.gartefen.api;

import android.os.Parcel;

import com.gartefen.api.model.ModelGenerator;
import com.gartefen.api.model.RSCategory;
import com.gartefen.api.model.RSCheckin;
import com.gartefen.api.model.RSLocation;
import com.gartefen.api.model.RSReward;
import com.gartefen.api.model.RSRewardCode;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.model.RSStoreExpanded;
import com.gartefen.api.response.RSResponseCategory;
import com.gartefen.api.response.RSResponseCategoryI;
import com.gartefen.api.response.RSResponseMap;
import com.gartefen.events.RSApplicationStyleEvent;
import com.gartefen.events.RSApplicationStyleEventI;
import com.gartefen.view.RSApplication;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GarteFenAPITest extends StandInTest {

    /**
     * Set by whichever callback fires: a category list, a store list, or the error text prefixed
     * with "error: ". Tests wait for a non-null value, so it must start null; it does, because
     * JUnit builds a new instance for each test.
     */
    private final AtomicReference<Object> result = new AtomicReference<>();

    /**
     * One RSResponseCategory serves both category calls. All three of its callbacks write into
     * result, so a test tells success from failure by the value's type.
     */
    private final RSResponseCategory categoryCallback = new RSResponseCategory(new RSResponseCategoryI() {
        @Override
        public void onCategoriesCallback(ArrayList<RSCategory> categories) {
            result.set(categories);
        }

        @Override
        public void onCategoryStoresCallback(ArrayList<RSStore> stores) {
            result.set(stores);
        }

        @Override
        public void onAPIErrorCallback(String error) {
            result.set("error: " + error);
        }
    });

    @Test
    public void categoriesArriveAsModels() {
        GarteFenAPI.getInstance().getCategories(categoryCallback);
        await(() -> result.get() != null);

        @SuppressWarnings("unchecked")
        ArrayList<RSCategory> categories = (ArrayList<RSCategory>) result.get();
        assertEquals(3, categories.size());
        assertEquals("Dining", categories.get(0).categoryName);
        // Counts arrive as strings, not numbers.
        assertEquals("2", categories.get(0).numberOfStores);
        assertEquals("2", categories.get(1).numberOfCoupons);
    }

    @Test
    public void anErrorReplyReachesTheErrorCallbackWithTheServersMessage() {
        // The server answers category "99" with an error, and its message must reach
        // onAPIErrorCallback unchanged after the prefix.
        GarteFenAPI.getInstance().getStoresForCategory("99", categoryCallback);
        await(() -> result.get() != null);

        assertEquals("error: This category no longer exists.", result.get());
    }

    @Test
    public void theApplicationStyleSetsTheServersAffiliate() {
        RSApplication.getInstance().getApplicationStyle(new RSApplicationStyleEvent(new RSApplicationStyleEventI() {
            @Override
            public void onApplicationStyleReady(Boolean styleDeferred) {
                result.set("ready");
            }

            @Override
            public void onApplicationStyleError(String error) {
                result.set("error: " + error);
            }
        }));
        await(() -> result.get() != null);

        assertEquals("ready", result.get());
        assertEquals("EconoCheck Savings", RSApplication.getApplicationTitle());
        assertTrue(RSApplication.getInstance().getCurrentAffiliate().eventsEnabled);
    }

    /** The reply as the API's callers read it: Gson's map, where every number is a double. */
    private static RSResponseMap reply(String response) {
        // Wraps the fragment in a SUCCESS envelope so it parses as a live reply would; the
        // fragment must itself be valid JSON.
        return new Gson().fromJson("{\"status\": \"SUCCESS\", \"response\": " + response + "}", RSResponseMap.class);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void wholeNumbersArriveAsDoublesAndAListFieldIsSkipped() {
        TreeMap<String, Object> response = reply("{\"distanceInMeters\": 1609, \"durationInSeconds\": 1700000000123, \"locationName\": \"Harbor Pizza\","
                + " \"reward\": {\"rewardExpirationRaw\": 1767225600, \"rewardTitle\": \"Free slice\"},"
                + " \"store\": {\"keywords\": [\"pizza\"], \"about\": \"Wood-fired since 1998.\"}}").response;

        // Gson yields 1609.0 and 1700000000123.0. The factory must narrow the first to int and the
        // second to long, and the double holds the second exactly because it is below 2^53.
        RSLocation location = RSLocation.instanceFromDictionary(response);
        assertEquals(1609, location.distanceInMeters);
        assertEquals(1700000000123L, location.durationInSeconds);
        assertEquals("Harbor Pizza", location.locationName);
        RSReward reward = RSReward.instanceFromLinkedDictionary((LinkedTreeMap<String, Object>) response.get("reward"));
        assertEquals(1767225600, reward.rewardExpirationRaw);
        assertEquals("Free slice", reward.rewardTitle);
        // The keywords list is present but must be skipped without failing, as shown by about
        // still parsing.
        assertEquals("Wood-fired since 1998.", RSStoreExpanded.instanceFromLinkedDictionary((LinkedTreeMap<String, Object>) response.get("store")).about);
    }

    @Test
    public void advertisingPositionsSentAsNumbersAreRead() {
        // The order arrives as the doubles 0.0 and 2.0, yet it must compare equal to the Integers
        // 0 and 2.
        assertEquals(Arrays.asList(0, 2), ModelGenerator.generateStackedView(reply("{\"advertisingOrder\": [0, 2]}")).advertisingOrder);
        assertEquals("https://example.com/redeem", ModelGenerator.generateReferralView(
                reply("{\"advertisingOrder\": [1], \"redeemURL\": \"https://example.com/redeem\"}")).redeemURL);
    }

    @Test
    public void aCheckinAndARewardCodeMissingTheirFlagsParcelThemAsFalse() {
        Parcel parcel = Parcel.obtain();
        // Both objects share one parcel and are read back in the order they were written, checkin
        // first. Reads that don't match the writes would give the reward code the wrong bytes.
        RSCheckin.instanceFromDictionary(reply("{\"hasCheckedInToday\": true}").response).writeToParcel(parcel, 0);
        RSRewardCode.instanceFromDictionary(reply("{\"rewardCode\": \"PZ-42\"}").response).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        RSCheckin checkin = RSCheckin.CREATOR.createFromParcel(parcel);
        assertTrue(checkin.hasCheckedInToday);
        assertFalse(checkin.canRedeem);
        assertFalse(RSRewardCode.CREATOR.createFromParcel(parcel).rewardCanBeRedeemed);
    }

    @Test
    public void aRefusedMetricWithoutACallbackLeavesTheAppRunning() {
        // A refused metric with a null callback must not throw, and the later category call shows
        // the API still answers.
        GarteFenAPI.getInstance().recordMetric("couponRedeemed", "9001", null);
        settle();
        GarteFenAPI.getInstance().getCategories(categoryCallback);
        await(() -> result.get() != null);

        assertTrue(result.get() instanceof ArrayList);
    }
}
