/*
 * Callbacks a client implements to receive categories, the stores of a category, or an error
 * message.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSCategory;
import com.gartefen.api.model.RSStore;

import java.util.ArrayList;

public interface RSResponseCategoryI {

    public void onCategoriesCallback(ArrayList<RSCategory> categories);
    public void onCategoryStoresCallback(ArrayList<RSStore> stores);
    public void onAPIErrorCallback(String error);
}
