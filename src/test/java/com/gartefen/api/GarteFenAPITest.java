package com.gartefen.api;

import com.gartefen.api.model.RSCategory;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.response.RSResponseCategory;
import com.gartefen.api.response.RSResponseCategoryI;
import com.gartefen.events.RSApplicationStyleEvent;
import com.gartefen.events.RSApplicationStyleEventI;
import com.gartefen.view.RSApplication;

import org.junit.Test;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GarteFenAPITest extends StandInTest {

    private final AtomicReference<Object> result = new AtomicReference<>();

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
        assertEquals("2", categories.get(0).numberOfStores);
        assertEquals("2", categories.get(1).numberOfCoupons);
    }

    @Test
    public void anErrorReplyReachesTheErrorCallbackWithTheServersMessage() {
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
}
