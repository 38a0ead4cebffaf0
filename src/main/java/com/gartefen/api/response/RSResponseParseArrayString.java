/*
 * Decoded reply whose response is a list of values of any type.
 */
package com.gartefen.api.response;

import java.util.ArrayList;

public class RSResponseParseArrayString extends RSResponseParseBase {

    public ArrayList<Object> response;
}
