/*
 * Builds a titled, indexed group of highlight views from a Gson map by walking its entries and
 * matching keys without regard to case. Each element of highlightObjects becomes an
 * RSHighlightView through that class's factory. Other keys are ignored, and favorites is not set
 * here.
 */
package com.gartefen.api.model;

import com.google.gson.internal.LinkedTreeMap;
import com.gartefen.api.response.RSResponseBase;

import java.util.ArrayList;
import java.util.Map;

public class RSHighlightContainer extends RSResponseBase {
    public String containerTitle;
    public int containerIndex;
    public ArrayList<RSHighlightView> highlightObjects;
    public ArrayList<RSStore> favorites;

    static public RSHighlightContainer instanceFromLinkedDictionary(LinkedTreeMap<String, Object> objectMap) {
        RSHighlightContainer container = new RSHighlightContainer();
        // The list is created up front so that it is empty, not null, when the map has no
        // highlightObjects key.
        container.highlightObjects = new ArrayList();

        for (Map.Entry<String, Object> entry : objectMap.entrySet()) {
            Object value = entry.getValue();
            String key = entry.getKey();

            if (key.equalsIgnoreCase("containerTitle")) {
                container.containerTitle = value.toString();
            } else if (key.equalsIgnoreCase("containerIndex")) {
                // Gson stores JSON numbers as doubles, so a value of 3 arrives as 3.0; dropping
                // ".0" leaves "3" for parseInt.
                container.containerIndex = Integer.parseInt(value.toString().replace(".0",""));
            } else if (key.equalsIgnoreCase("highlightObjects")) {
                ArrayList<LinkedTreeMap<String, Object>> highlightViews = (ArrayList<LinkedTreeMap<String, Object>>) value;
                if (highlightViews != null) {
                    for (int j = 0; j < highlightViews.size(); j++) {
                        LinkedTreeMap<String, Object> highlightView = highlightViews.get(j);
                        RSHighlightView instance = RSHighlightView.instanceFromLinkedDictionary(highlightView);
                        container.highlightObjects.add(instance);
                    }
                }
            }
        }

        return container;
    }


}
