/*
 * Holds one named preference value as a pair of strings.
 */
package com.gartefen.api.model;

import com.gartefen.api.response.RSResponseBase;

public class RSUserPreference extends RSResponseBase {

    public String preferenceName;
    public String preferenceValue;
}
