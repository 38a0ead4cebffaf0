/*
 * Gives model objects a common base and fills their fields from decoded maps by reflection. Both
 * static methods walk the map's entries, look up a field with the same name declared on the
 * object's own class, and convert the value's text to that field's type: int, long, float, double,
 * String, Boolean or Date. They differ in the map type they take and in which failures they
 * absorb. Callers such as instanceFromDictionary create an empty object first and then pass it
 * here to be filled.
 */
package com.gartefen.api.response;

import com.google.gson.internal.LinkedTreeMap;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 *
 * Model object for a response message from the API
 *
 *
 */
public class RSResponseBase {

    // Section index
    public String getSectionIndex() {
        // Returns empty text unless a subclass overrides it.
        return("");
    }

    /**
     * Entries are applied in the TreeMap's sorted key order. getDeclaredField sees only fields
     * declared on the object's runtime class, so fields inherited from a parent class keep their
     * values. A null value throws NullPointerException at toString. A number that BigDecimal or
     * the parse methods reject throws NumberFormatException, which no catch here stops, so later
     * entries are not applied.
     */
    public static void setAttributesFromDictionary(TreeMap<String, Object> dict, Object classToSet) {
        // A new formatter on each call keeps concurrent calls from sharing SimpleDateFormat state;
        // it expects year-month-day followed by 24-hour time with seconds.
        SimpleDateFormat dfdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Grab the class's fields
        java.lang.reflect.Field[] fields = classToSet.getClass().getDeclaredFields();

        // Loop through the TreeMap keys
        for (Map.Entry<String, Object> entry : dict.entrySet()) {
            // Grab the value and key
            Object value = entry.getValue();
            String key = entry.getKey();

            try {
                // An unknown key makes getDeclaredField throw NoSuchFieldException, which the
                // outer catch absorbs, so the entry is ignored.
                java.lang.reflect.Field field = classToSet.getClass().getDeclaredField(key);

                if (field != null) {
                    // A field is written only when its accessibility flag is off; the flag is
                    // turned on for the write and turned off again afterwards.
                    if (!field.isAccessible()) {
                        field.setAccessible(true);

                        Class<?> typeClass = field.getType();

                        // intValue drops any fraction and keeps only the low 32 bits, so 3.7 gives
                        // 3 and 3000000000 gives -1294967296.
                        try {
                            // Numeric values may arrive as doubles, so whole numbers are read as
                            // decimals: 42.0 becomes 42 and 1.0E7 becomes 10000000.
                            if (typeClass.equals(int.class))
                                field.set(classToSet, new BigDecimal(value.toString()).intValue());
                            else if (typeClass.equals(double.class))
                                field.set(classToSet, Double.parseDouble(value.toString()));
                            else if (typeClass.equals(float.class))
                                field.set(classToSet, Float.parseFloat(value.toString()));
                            else if (typeClass.equals(long.class))
                                field.set(classToSet, new BigDecimal(value.toString()).longValue());
                            else if (typeClass.equals(String.class))
                                field.set(classToSet, value.toString());
                            else if (typeClass.equals(Boolean.class)) {
                                // Parsing yields true only for the text true in any letter case,
                                // so yes gives false. A non-String value is stored as it is, and
                                // one that is not a Boolean makes field.set throw
                                // IllegalArgumentException, which this method lets propagate.
                                // Primitive boolean fields match no branch and stay unset.
                                if (value instanceof String)
                                    field.set(classToSet, Boolean.parseBoolean(value.toString()));
                                else
                                    field.set(classToSet, value);
                            }
                            else if (typeClass.equals(Date.class)) {
                                try {
                                    // Text that does not fit the pattern leaves the field
                                    // unchanged.
                                    field.set(classToSet, dfdate.parse(value.toString()));
                                } catch (ParseException e) {

                                }
                            }
                        } catch (IllegalAccessException e) {

                        }


                        // Restore default of setaccessible
                        field.setAccessible(false);
                    }
                }
            } catch (NoSuchFieldException e) {
                // Suppress exception / continue looping

            }
        }
    }

    /**
     * Same mapping for maps that Gson builds as LinkedTreeMap. Any other field type takes the
     * value's text, and an entry whose value its field cannot take is skipped.
     */
    public static void setAttributesFromLinkedDictionary(LinkedTreeMap<String, Object> dict, Object classToSet) {
        // Entries come in the LinkedTreeMap's insertion order. NumberFormatException extends
        // IllegalArgumentException, so the catch below skips a number that will not parse and the
        // loop goes on; a null value still throws NullPointerException.
        SimpleDateFormat dfdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Grab the class's fields
        java.lang.reflect.Field[] fields = classToSet.getClass().getDeclaredFields();

        // Loop through the map entries
        for (Map.Entry<String, Object> entry : dict.entrySet()) {
            // Grab the value and key
            Object value = entry.getValue();
            String key = entry.getKey();

            try {
                java.lang.reflect.Field field = classToSet.getClass().getDeclaredField(key);

                if (field != null) {
                    if (!field.isAccessible()) {
                        field.setAccessible(true);

                        Class<?> typeClass = field.getType();

                        try {
                            // The last else stores the value's text, so a primitive boolean field
                            // is handed a String, field.set throws IllegalArgumentException, and
                            // the entry is skipped.
                            if (typeClass.equals(int.class))
                                field.set(classToSet, new BigDecimal(value.toString()).intValue());
                            else if (typeClass.equals(long.class))
                                field.set(classToSet, new BigDecimal(value.toString()).longValue());
                            else if (typeClass.equals(float.class))
                                field.set(classToSet, Float.parseFloat(value.toString()));
                            else if (typeClass.equals(double.class))
                                field.set(classToSet, Double.parseDouble(value.toString()));
                            else if (typeClass.equals(float.class))
                                field.set(classToSet, Float.parseFloat(value.toString()));
                            else if (typeClass.equals(String.class))
                                field.set(classToSet, value.toString());
                            else if (typeClass.equals(Boolean.class)) {
                                if (value instanceof String)
                                    field.set(classToSet, Boolean.parseBoolean(value.toString()));
                                else
                                    field.set(classToSet, value);
                            }
                            else if (typeClass.equals(Date.class)) {
                                try {
                                    field.set(classToSet, dfdate.parse(value.toString()));
                                } catch (ParseException e) {
                                    // A date that does not parse prints its stack trace and leaves
                                    // the field unchanged.
                                    e.printStackTrace();

                                }
                            }
                            else
                                field.set(classToSet, value.toString());
                        } catch (IllegalAccessException | IllegalArgumentException e) {

                        }


                        // Restore default of setaccessible
                        field.setAccessible(false);
                    }
                }
            } catch (NoSuchFieldException e) {
                // Suppress exception / continue looping

            }
        }
    }

}
