/*
 * Forwards category results to the RSResponseCategoryI listener given at construction. A list of
 * categories, the stores of a category, or an error message each go unchanged to the matching
 * callback. A null listener makes every call throw NullPointerException.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSCategory;
import com.gartefen.api.model.RSStore;

import java.util.ArrayList;

public class RSResponseCategory implements RSResponseI {

    private RSResponseCategoryI responseInterface;

    public RSResponseCategory(RSResponseCategoryI callbackInterface) {
        responseInterface = callbackInterface;
    }

    public void completeCategories(ArrayList<RSCategory> categories) {
        responseInterface.onCategoriesCallback(categories);
    }
    public void completeCategoryStores(ArrayList<RSStore> stores) {
        responseInterface.onCategoryStoresCallback(stores);
    }
    @Override
    public void completeError(String error) {
        responseInterface.onAPIErrorCallback(error);
    }
}
