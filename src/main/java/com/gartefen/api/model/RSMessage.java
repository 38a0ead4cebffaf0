/*
 * Holds one chat message with its sender id, formatted creation date and two int indices. Both
 * static factories create an empty instance and let the base class helper set its fields, from a
 * TreeMap or from Gson's LinkedTreeMap.
 */
package com.gartefen.api.model;

import com.google.gson.internal.LinkedTreeMap;
import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

public class RSMessage extends RSResponseBase {
    public String message;
    public String fromId;
    public String creationDateFormatted;
    public int chatMessageIndex;
    public int timeIndex;

    static public RSMessage instanceFromDictionary(TreeMap<String, Object> objectMap) {
        RSMessage message = new RSMessage();
        RSMessage.setAttributesFromDictionary(objectMap, message);
        return message;
    }

    public static RSMessage instanceFromLinkedDictionary(LinkedTreeMap<String, Object> objectMap) {
        RSMessage message = new RSMessage();
        RSMessage.setAttributesFromLinkedDictionary(objectMap, message);
        return message;
    }

}
