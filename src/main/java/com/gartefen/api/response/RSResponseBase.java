package com.gartefen.api.response;

import com.google.gson.internal.LinkedTreeMap;

import java.lang.reflect.Field;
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
        return("");
    }

    /**
     * Copies map entries onto same-named fields declared directly on the object's own class.
     * Inherited fields are not found by getDeclaredField.
     */
    public static void setAttributesFromDictionary(TreeMap<String, Object> dict, Object classToSet) {
        // A new formatter per call keeps SimpleDateFormat, which is not thread-safe, unshared. It
        // uses the default time zone.
        SimpleDateFormat dfdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Grab the class's fields
        java.lang.reflect.Field[] fields = classToSet.getClass().getDeclaredFields();

        // Loop through the TreeMap keys
        for (Map.Entry<String, Object> entry : dict.entrySet()) {
            // Grab the value and key
            Object value = entry.getValue();
            String key = entry.getKey();

            try {
                // An unknown key throws NoSuchFieldException, which is caught below, so that entry
                // is skipped and the loop goes on.
                java.lang.reflect.Field field = classToSet.getClass().getDeclaredField(key);

                if (field != null) {
                    // Only fields whose accessible flag is off are written. The flag is turned on
                    // for the write and turned back off afterwards.
                    if (!field.isAccessible()) {
                        field.setAccessible(true);

                        Class<?> typeClass = field.getType();

                        try {
                            // Numeric values may arrive as doubles, so the int branch strips ".0"
                            // first: 42.0 becomes "42" before parsing.
                            if (typeClass.equals(int.class))
                                field.set(classToSet, Integer.parseInt(value.toString().replace(".0", "")));
                            else if (typeClass.equals(double.class))
                                field.set(classToSet, Double.parseDouble(value.toString()));
                            else if (typeClass.equals(float.class))
                                field.set(classToSet, Float.parseFloat(value.toString()));
                            else if (typeClass.equals(long.class))
                                field.set(classToSet, Long.parseLong(value.toString()));
                            else if (typeClass.equals(String.class))
                                field.set(classToSet, value.toString());
                            else if (typeClass.equals(Boolean.class)) {
                                // Only the Boolean wrapper type is handled here. Text is parsed,
                                // and any other value is stored as it is.
                                if (value instanceof String)
                                    field.set(classToSet, Boolean.parseBoolean(value.toString()));
                                else
                                    field.set(classToSet, value);
                            }
                            else if (typeClass.equals(Date.class)) {
                                try {
                                    // Text that does not match yyyy-MM-dd HH:mm:ss leaves the
                                    // field unchanged.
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
     * Same mapping for maps that Gson builds as LinkedTreeMap. Here long values also have ".0"
     * stripped, so 1700.0 becomes 1700.
     */
    public static void setAttributesFromLinkedDictionary(LinkedTreeMap<String, Object> dict, Object classToSet) {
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
                            if (typeClass.equals(int.class))
                                field.set(classToSet, Integer.parseInt(value.toString().replace(".0", "")));
                            else if (typeClass.equals(long.class))
                                field.set(classToSet, Long.parseLong(value.toString().replace(".0", "")));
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
                                    // An unparseable date prints a stack trace and leaves the
                                    // field unchanged.
                                    e.printStackTrace();

                                }
                            }
                            else
                                field.set(classToSet, value.toString());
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

}
