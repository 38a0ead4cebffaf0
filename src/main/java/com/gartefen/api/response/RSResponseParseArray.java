/*
 * Decoded reply whose response is a list of key-sorted maps; the status comes from the parent
 * class.
 */
package com.gartefen.api.response;

import java.util.ArrayList;
import java.util.TreeMap;

public class RSResponseParseArray extends RSResponseParseBase {

    public ArrayList<TreeMap<String, Object>> response;
}
